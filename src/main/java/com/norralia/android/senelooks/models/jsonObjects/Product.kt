/*
 * Holds a product record mapped by Gson from JSON, renaming categoryID and subCategoryID, and
 * parcelable for passing between Android components.
 */
package com.norralia.android.senelooks.models.jsonObjects

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Product(
    val id: Int,
    @SerializedName("categoryID")
    val categoryId: Int,
    @SerializedName("subCategoryID")
    val subCategoryId: Int,
    val itemNumber: String,
    val productName: String,
    val shortProductName: String,
    val productImage: String,
    val details: String,
    val ingredients: String,
    val productPrice: BigDecimal
) :Parcelable {
    /**
     * Name-only instance: ids are zero, the other strings are empty and the price is
     * BigDecimal.ZERO.
     */
    constructor(productName:String): this (0,0,0,"",productName,"","","","",
            BigDecimal.ZERO)
}
