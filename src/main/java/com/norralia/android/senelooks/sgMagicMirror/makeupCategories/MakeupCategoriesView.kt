package com.norralia.android.senelooks.sgMagicMirror.makeupCategories

import com.norralia.android.senelooks.models.SGMakeupCategory

/**
 * The presenter calls exactly one of these, once, from its constructor.
 */
interface MakeupCategoriesView {

    /**
     * A function to be implemented when skus are retrieved from the makeup categories.
     */
    fun onSkuRetrieved(skuList: List<SGMakeupCategory>)

    /**
     * A function to be implemented when the matching selected category is found.
     */
    fun selectMakeupCategory(makeupCategory: SGMakeupCategory)

}
