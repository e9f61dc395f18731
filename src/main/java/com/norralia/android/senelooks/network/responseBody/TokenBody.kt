/*
 * Token request credentials; Gson writes app ID, client and pass key under AppId, Client and
 * PassKey.
 */
package com.norralia.android.senelooks.network.responseBody

import com.google.gson.annotations.SerializedName

data class TokenBody (
        @SerializedName("AppId")
        val appId: String,
        @SerializedName("Client")
        val client: String,
        @SerializedName("PassKey")
        val passKey: String
)
