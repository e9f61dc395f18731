/*
 * Promo banner that pairs a product list with an image given as either a resource id or a URL.
 */
package com.norralia.android.senelooks.models

import com.norralia.android.senelooks.R

import java.util.ArrayList

class SGPromo{
    private var sgProducts: List<SGProduct> = ArrayList<SGProduct>()
    private var imgUrl: String = ""

    /**
     * Kept at example_banner1 unless the resource-id constructor replaces it.
     */
    var imgResId: Int = R.drawable.example_banner1

    constructor() {
        sgProducts = ArrayList()
        imgUrl = ""
    }
    constructor(products: List<SGProduct>, imgResourceId: Int) {
        sgProducts = products
        imgResId = imgResourceId
    }
    /**
     * With this overload imgResId keeps its default banner.
     */
    constructor(products: List<SGProduct>, imgURL: String) {
        sgProducts = products
        imgUrl = imgURL
    }

    fun getPromoProducts(): List<SGProduct> {
        return sgProducts ?: ArrayList()
    }
    fun getImageURL(): String {
        return imgUrl
    }
}
