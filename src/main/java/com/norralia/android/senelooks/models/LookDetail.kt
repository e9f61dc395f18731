/*
 * Parcelable record of one product with its name, category, colors and position.
 */
package com.norralia.android.senelooks.models

import android.os.Parcelable
import com.norralia.android.senelooks.models.jsonObjects.Product
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LookDetail(
        val product: Product,
        val productName: String,
        val categoryResourceId: Int,
        val categoryType: String,
        val colors: List<Int>,
        val position: Int
) : Parcelable {

    /**
     * Pulls name and colors from the container's skuItemInfo, the rest from the container itself,
     * and position from the caller.
     */
    constructor(container: SGItemContainer, position: Int) : this(
            container.product,
            container.skuItemInfo.longName,
            container.categoryResourceId,
            container.categoryType,
            container.skuItemInfo.colors,
            position
    )

}
