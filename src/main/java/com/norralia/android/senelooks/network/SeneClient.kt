/*
 * Lazily builds one Retrofit for the product URL with the authorized client and serves ProductApi
 * proxies from it. The Authorization header value comes from Util.token at request time.
 */
package com.norralia.android.senelooks.network

import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.network.api.ProductApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SeneClient {

    companion object {
        private var isInitialized = false
        private lateinit var seneClient: Retrofit

        val productApi: ProductApi
            get() {
                if (!isInitialized) {
                    initSeneClient()
                }
                return seneClient.create(ProductApi::class.java)
            }

        private fun initSeneClient() {
            // This client shares its base URL with TokenClient but differs in both client and
            // converter: it sends Authorization and parses bodies only through Gson.
            seneClient = Retrofit.Builder()
                    .baseUrl(BuildConfig.PRODUCT_URL)
                    .client(HttpClientBuilder.getAuthorizedClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            isInitialized = true
        }
    }
}
