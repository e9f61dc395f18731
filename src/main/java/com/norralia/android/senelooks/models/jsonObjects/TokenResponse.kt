/*
 * Holds the token_type and access_token values that Gson reads from a token response.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class TokenResponse(
        @SerializedName("token_type")
        val tokenType: String,
        @SerializedName("access_token")
        val accessToken: String)
