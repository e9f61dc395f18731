/*
 * Lazily builds one Retrofit for the distributor search URL and serves DistributorSearchApi
 * proxies from it. Requests go through the authorized OkHttp client, so each one carries both the
 * Authorization and User-Agent headers added in HttpClientBuilder.
 */
package com.norralia.android.senelooks.network

import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.network.api.DistributorSearchApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DistributorSearchClient {

    companion object {
        private lateinit var distributorSearchClient: Retrofit
        private var isInitialized = false

        val distributorSearchApi: DistributorSearchApi
            get() {
                if (!isInitialized) {
                    initDistributorSearchClient()
                }
                // create runs on every read, so each access returns a new proxy over the shared
                // Retrofit and its single OkHttp client.
                return distributorSearchClient.create(DistributorSearchApi::class.java)
            }

        private fun initDistributorSearchClient() {
            distributorSearchClient = Retrofit.Builder()
                    .baseUrl(BuildConfig.DISTRIBUTOR_URL)
                    .client(HttpClientBuilder.getAuthorizedClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            isInitialized = true
        }
    }
}
