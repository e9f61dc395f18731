/*
 * Pairs one makeup effect and its SKU item info with a product and a category type and resource
 * id; equality compares all five values.
 */
package com.norralia.android.senelooks.models

import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.models.jsonObjects.Product

data class SGItemContainer(val effect: MakeupEffect,
                           val skuItemInfo: SkuItemInfo,
                           val product: Product,
                           val categoryType: String,
                           val categoryResourceId: Int)
