/*
 * Holds one product subcategory that Gson builds from JSON keys subCategoryID and subCategoryName.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class ProductSubCategory(
        @SerializedName("subCategoryID")
        val subCategoryId: Int,
        @SerializedName("subCategoryName")
        val subCategoryName: String)
