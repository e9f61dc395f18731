/*
 * Groups subcategories under one category type and resource id.
 */
package com.norralia.android.senelooks.models

data class SGMakeupCategory(val categoryType: String,
                            val categoryResourceId: Int,
                            val subCategories: List<SGMakeupSubCategory>)
