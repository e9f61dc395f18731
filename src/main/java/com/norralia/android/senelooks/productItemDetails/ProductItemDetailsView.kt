/*
 * Display operations the presenter drives; ProductItemDetailsActivity implements them, so the
 * presenter never touches Android views directly.
 */
package com.norralia.android.senelooks.productItemDetails

interface ProductItemDetailsView {
    fun setImage(imageUrl: String)
    fun setImageNotAvailable()
    fun setName(name: String)
    fun setSku(sku: String)
    fun setCost(cost: String)
    fun setDetails(details: String)
    fun setIngredients(ingredients: String)
    fun expandDetails()
    fun collapseDetails()
    fun expandIngredients()
    fun collapseIngredients()
}
