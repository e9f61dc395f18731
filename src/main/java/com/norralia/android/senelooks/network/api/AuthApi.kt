/*
 * Retrofit service for mobile authentication. getPassKey is tagged @Scalar and returns the reply
 * body as a plain String, while getToken is tagged @Gson and returns a parsed TokenResponse.
 */
package com.norralia.android.senelooks.network.api

import com.norralia.android.senelooks.models.jsonObjects.TokenResponse
import com.norralia.android.senelooks.network.annotation.Gson
import com.norralia.android.senelooks.network.annotation.Scalar
import com.norralia.android.senelooks.network.responseBody.AuthPassKeyBody
import com.norralia.android.senelooks.network.responseBody.TokenBody
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

	/**
	 * Returns the raw body text rather than a parsed object, unlike getToken below.
	 */
	@Scalar
	@POST("api/accounts/RequestMobilePassKey")
	suspend fun getPassKey(
		@Body body: AuthPassKeyBody
	): String

	@Gson
	@POST("api/accounts/RequestMobileToken")
	suspend fun getToken(
		@Body body: TokenBody
	): TokenResponse

}
