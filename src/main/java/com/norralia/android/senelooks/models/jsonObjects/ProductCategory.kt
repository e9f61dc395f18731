/*
 * Pairs a category id, read by Gson from categoryID, with its name.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class ProductCategory (
    @SerializedName("categoryID")
    val categoryId: Int,
    val categoryName: String) {

}
