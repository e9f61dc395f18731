/*
 * Holds a serializable pricing record that ties a country code to a category id, a subcategory id
 * and a unit price, built either empty or from all four values.
 */
package com.norralia.android.senelooks.models

import java.io.Serializable

/**
 * Every field is a String or primitive, so the whole record can go through Java object
 * serialization without extra handling.
 */
class CountryDetails: Serializable {

    var countryCode: String = ""
    var categoryId: Int = 0
    var subcategoryId: Int = 0
    /**
     * A Float keeps only about seven significant digits, so a price such as 19.99 is stored as the
     * nearest float value and not exactly.
     */
    var unitPrice: Float = 0.0F

    constructor() {
        this.countryCode = ""
        this.countryCode = ""
        this.categoryId = 0
        this.subcategoryId = 0
        this.unitPrice = 0.0F
    }

    constructor(countryCode: String, categoryId: Int, subcategoryId: Int, unitPrice: Float) {
        this.countryCode = ""
        this.countryCode = countryCode
        this.categoryId = categoryId
        this.subcategoryId = subcategoryId
        this.unitPrice = unitPrice
    }
}
