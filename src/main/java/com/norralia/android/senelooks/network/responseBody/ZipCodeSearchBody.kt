/*
 * Carries one zip code, keyed by its property name when serialised.
 */
package com.norralia.android.senelooks.network.responseBody

data class ZipCodeSearchBody (
        val zipCode: String
)
