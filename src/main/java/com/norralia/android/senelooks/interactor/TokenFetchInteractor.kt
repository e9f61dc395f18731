/*
 * Supplies an authorization header value that is fetched once and then served from a
 * companion-level cache. The first call gets a pass key and exchanges it for a token, with both
 * requests run on the IO dispatcher.
 */
package com.norralia.android.senelooks.interactor

import com.norralia.android.senelooks.network.TokenClient
import com.norralia.android.senelooks.network.responseBody.AuthPassKeyBody
import com.norralia.android.senelooks.network.responseBody.TokenBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenFetchInteractor {

    companion object {

        private val authApi = TokenClient.authApi

        // Cached authorization header value ("<type> <access token>")
        private var token = ""

        suspend fun obtainToken(): String {
            // Once the token is set it is reused for every later call, and nothing here clears it.
            if (token.isNotEmpty())    return token

            val passKey = withContext(Dispatchers.IO) {
                authApi.getPassKey(AuthPassKeyBody("YOUR_APP_ID", "SampleApp"))
            }

            val tokenPackaged = withContext(Dispatchers.IO) {
                // The token request needs the pass key from the previous request, so the two calls
                // must run in this order.
                authApi.getToken(TokenBody("YOUR_APP_ID", "SampleApp", passKey))
            }

            // If either request throws, token stays empty and the next call retries both requests.
            token = "${tokenPackaged.tokenType} ${tokenPackaged.accessToken}"
            return token
        }

    }


}
