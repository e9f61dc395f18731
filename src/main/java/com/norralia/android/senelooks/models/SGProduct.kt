/*
 * Serializable product model that holds an SKU, name, PV value, display order, hex color,
 * per-country and per-language detail lists, and an image given either as a URL or as a drawable
 * resource. Both secondary constructors first run the empty primary constructor, then overwrite
 * every field, so the field defaults matter only for no-argument instances.
 */
package com.norralia.android.senelooks.models

import com.norralia.android.senelooks.R

import java.io.Serializable
import java.util.ArrayList

class SGProduct(): Serializable {
    var productSKU: String = ""
    var productName: String = ""
    var productPV: Int = 0
    var productOrder: Int = 0
    var imageURL: String = ""
    /**
     * This fallback drawable stays in place whenever a product is built from a URL.
     */
    var imageRsrId: Int = R.drawable.img_image_not_available
    var hexColor: String = ""

    var countryDetails: List<CountryDetails> = ArrayList()
    var languageDetails: List<LanguageDetails> = ArrayList()

    /**
     * Kotlin picks this overload when the image argument is an Int; imageURL is set to empty.
     */
    constructor(
        sku: String,
        name: String,
        pv: Int,
        productOrder: Int,
        imageResourceId: Int,
        hexColor: String,
        countryDetails: List<CountryDetails>,
        languageDetails: List<LanguageDetails>
    ) : this() {
        this.productSKU = sku
        this.productName = name
        this.productPV = pv
        this.productOrder = productOrder
        this.imageURL = ""
        this.imageRsrId = imageResourceId
        this.hexColor = hexColor
        this.countryDetails = countryDetails
        this.languageDetails = languageDetails
    }

    /**
     * Chosen when the image argument is a String, so the drawable is reset to the not-available
     * image.
     */
    constructor(
        sku: String,
        name: String,
        pv: Int,
        productOrder: Int,
        imgURL: String,
        hexColor: String,
        countryDetails: List<CountryDetails>,
        languageDetails: List<LanguageDetails>
    ) : this() {
        this.productSKU = sku
        this.productName = name
        this.productPV = pv
        this.productOrder = productOrder
        this.imageURL = imgURL
        this.imageRsrId = R.drawable.img_image_not_available
        this.hexColor = hexColor
        this.countryDetails = countryDetails
        this.languageDetails = languageDetails
    }
}
