/*
 * Holds serializable product text for one language code: details, ingredients and benefits. It is
 * built either with every field empty or from four strings supplied by the caller.
 */
package com.norralia.android.senelooks.models

import java.io.Serializable

class LanguageDetails: Serializable {

    var languageCode: String = ""
    var productDetails: String = ""
    var productIngredients: String = ""
    var productBenefits: String = ""

    constructor() {
        this.languageCode = ""
        this.productDetails = ""
        this.productIngredients = ""
        this.productBenefits = ""

        this.languageCode = ""
        this.productDetails = ""
        this.productIngredients = ""
        this.productBenefits = ""
    }

    /**
     * Each field ends up equal to its matching parameter, so passing four empty strings gives the
     * same state as the no-argument constructor.
     */
    constructor(languageCode:String, productDetails:String, productIngredients:String, productBenefits:String) {
        this.languageCode = ""
        this.productDetails = ""
        this.productIngredients = ""
        this.productBenefits = ""

        this.languageCode = languageCode
        this.productDetails = productDetails
        this.productIngredients = productIngredients
        this.productBenefits = productBenefits
    }
}
