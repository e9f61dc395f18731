/*
 * Lazily builds a Retrofit for the product URL and serves AuthApi proxies from it. It uses the
 * default client, so these calls carry no Authorization header, and it converts bodies with
 * ScalarOrGsonConverterFactory rather than plain Gson.
 */
package com.norralia.android.senelooks.network

import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.network.api.AuthApi
import com.norralia.android.senelooks.network.factory.ScalarOrGsonConverterFactory
import retrofit2.Retrofit

class TokenClient {

    companion object {
        private var isInitialized = false
        /**
         * The field is assigned only inside initTokenClient, and reading it earlier throws
         * UninitializedPropertyAccessException, which the isInitialized check prevents.
         */
        private lateinit var tokenClient: Retrofit

        val authApi: AuthApi
            get() {
                if (!isInitialized) {
                    initTokenClient()
                }
                return tokenClient.create(AuthApi::class.java)
            }

        private fun initTokenClient() {
            tokenClient = Retrofit.Builder()
                    .baseUrl(BuildConfig.PRODUCT_URL)
                    .client(HttpClientBuilder.getDefaultClient())
                    .addConverterFactory(ScalarOrGsonConverterFactory())
                    .build()
            isInitialized = true
        }
    }
}
