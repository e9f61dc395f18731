/*
 * Turns a Product into display strings once, in the constructor, and sends each to the view. When
 * a field is empty or the price is not positive, it sends a fallback text instead. It then tracks
 * whether the details and ingredients sections are open as the view reports taps.
 */
package com.norralia.android.senelooks.productItemDetails

import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.utilities.Util

import java.math.BigDecimal

class ProductItemDetailsPresenter(private val view: ProductItemDetailsView, product: Product, productName: String) {

    /**
     * Both start false, so the first tap on each header expands it. They are not saved, so a
     * recreated presenter starts over with both false.
     */
    private var isDetailsExpanded = false
    private var isIngredientsExpanded = false

    init {

        if (product.productImage.isNotEmpty())
            view.setImage(product.productImage)
        else
            view.setImageNotAvailable()

        if (product.itemNumber.isNotEmpty())
            view.setSku("SKU #${product.itemNumber}")
        else
            view.setSku("SKU Unknown")

        // Only a price above zero is shown. In Hong Kong the symbol and amount are separated by a
        // space and no currency code is added. Elsewhere the amount directly follows the symbol,
        // with a space and the code after it.
        if (product.productPrice > BigDecimal.ZERO)
            if (Util.isHongKong())
                view.setCost("${Util.getCurrencySymbol()} ${Util.formatBigDecimal(product.productPrice)}")
            else
                view.setCost("${Util.getCurrencySymbol()}${Util.formatBigDecimal(product.productPrice)} ${Util.getCurrencyCode()}")
        else
            view.setCost("Cost Unknown")

        if (product.details.isNotEmpty())
            view.setDetails(product.details)
        else
            view.setDetails("Details Not Available")

        if (product.ingredients.isNotEmpty())
            view.setIngredients(product.ingredients)
        else
            view.setIngredients("Ingredients Not available")

        view.setName(productName)
    }

    fun onDetailsClicked() {
        if (isDetailsExpanded)
            view.collapseDetails()
        else
            view.expandDetails()

        // Flipped after the call, so the flag records the state the view was just put in.
        isDetailsExpanded = !isDetailsExpanded
    }

    fun onIngredientsClicked() {
        if (isIngredientsExpanded)
            view.collapseIngredients()
        else
            view.expandIngredients()

        isIngredientsExpanded = !isIngredientsExpanded
    }

}
