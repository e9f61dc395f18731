/*
 * Lazily builds one Retrofit instance for the analytics endpoint and hands out AnalyticsApi
 * proxies from it. The companion holds the Retrofit and a flag. The getter builds the Retrofit on
 * its first read, and every later read reuses it with the default User-Agent-only client.
 */
package com.norralia.android.senelooks.network

import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.network.api.AnalyticsApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AnalyticsClient {

    companion object {
        private lateinit var analyticsClient: Retrofit
        private var isInitialized = false

        val analyticsApi: AnalyticsApi
            get() {
                // The flag guards the lateinit field, which throws if it is read before
                // initAnalyticsClient assigns it.
                if (!isInitialized) {
                    initAnalyticsClient()
                }
                return analyticsClient.create(AnalyticsApi::class.java)
            }

        private fun initAnalyticsClient() {
            analyticsClient = Retrofit.Builder()
                    .baseUrl(BuildConfig.ANALYTICS_ENDPOINT)
                    .client(HttpClientBuilder.getDefaultClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            isInitialized = true
        }
    }
}
