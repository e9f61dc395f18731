/*
 * Builds OkHttp clients that stamp outgoing requests with headers. Both factories attach the
 * Stetho network interceptor and a User-Agent interceptor, and the authorized variant also adds an
 * Authorization header. Each call returns a new client, so the Retrofit holders each keep their
 * own.
 */
package com.norralia.android.senelooks.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.norralia.android.senelooks.utilities.Util
import android.os.Build
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class HttpClientBuilder {

    companion object {

        /**
         * Util.token is read when each request runs, not when the client is built, so a later
         * change to it reaches requests made afterwards.
         */
        private val authorizationInterceptor = { chain: Interceptor.Chain ->
            chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("Authorization", Util.token)
                    .build())
        }

        private val userAgentInterceptor = { chain: Interceptor.Chain ->
            val userAgent = "seneshop/2.1.24(Android " + Build.VERSION.RELEASE + ")"
            chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("User-Agent", userAgent)
                    .build())
        }

        fun getDefaultClient(): OkHttpClient {
            return OkHttpClient.Builder()
                    .addNetworkInterceptor(StethoInterceptor())
                    .addInterceptor { chain -> userAgentInterceptor(chain) }
                    .build()
        }

        fun getAuthorizedClient(): OkHttpClient {
            return OkHttpClient.Builder()
                    .addNetworkInterceptor(StethoInterceptor())
                    .addInterceptor { chain -> authorizationInterceptor(chain) }
                    .addInterceptor { chain -> userAgentInterceptor(chain) }
                    .build()
        }
    }
}
