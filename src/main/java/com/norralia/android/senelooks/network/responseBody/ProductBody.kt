/*
 * Product query request; Gson renames each field via SerializedName, so categoryId goes out as
 * CatId and subCategoryId as SubCatId.
 */
package com.norralia.android.senelooks.network.responseBody

import com.google.gson.annotations.SerializedName

data class ProductBody (
        @SerializedName("CatId")
        val categoryId: Int,
        @SerializedName("SubCatId")
        val subCategoryId: Int,
        @SerializedName("LangCode")
        val langCode: String,
        @SerializedName("CountryCode")
        val countryCode: String
)
