/*
 * Category listing request scoped by language, country and app name, which Gson writes under
 * capitalised SerializedName keys.
 */
package com.norralia.android.senelooks.network.responseBody

import com.google.gson.annotations.SerializedName

data class ProductCategoryBody (
        @SerializedName("LangCode")
        val langCode: String,
        @SerializedName("CountryCode")
        val countryCode: String,
        @SerializedName("AppName")
        val appName: String
)
