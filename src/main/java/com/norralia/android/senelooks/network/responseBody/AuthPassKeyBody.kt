/*
 * Request body for AuthApi.getPassKey. @SerializedName sends the fields under the JSON keys AppId
 * and Client.
 */
package com.norralia.android.senelooks.network.responseBody

import com.google.gson.annotations.SerializedName

data class AuthPassKeyBody(
	@SerializedName("AppId")
	val appId: String,
	@SerializedName("Client")
	val client: String
)
