/*
 * Lists the item containers under one subcategory type and resource id.
 */
package com.norralia.android.senelooks.models

data class SGMakeupSubCategory(val categoryType: String,
                               val categoryResourceId: Int,
                               val categorySkuItemContainers: List<SGItemContainer>)
