/*
 * Lazily builds one Retrofit for the mobile endpoint and serves MobileApi proxies from it. It uses
 * the default client, which adds a User-Agent header and no Authorization header.
 */
package com.norralia.android.senelooks.network

import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.network.api.MobileApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MobileClient {

    companion object {
        private var isInitialized = false
        private lateinit var mobileClient: Retrofit

        val mobileApi: MobileApi
            get() {
                if (!isInitialized) {
                    initMobileClient()
                }
                return mobileClient.create(MobileApi::class.java)
            }

        private fun initMobileClient() {
            mobileClient = Retrofit.Builder()
                    .baseUrl(BuildConfig.MOBILE_ENDPOINT)
                    .client(HttpClientBuilder.getDefaultClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            // The flag is set only after build returns. If the builder throws, for example on a
            // malformed base URL, the next read retries initialization.
            isInitialized = true
        }
    }
}
