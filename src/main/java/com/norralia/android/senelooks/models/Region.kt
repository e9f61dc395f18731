/*
 * Immutable pair of region code and name; equality compares both fields.
 */
package com.norralia.android.senelooks.models

data class Region(
    val regionCode:String,
    val regionName:String
) {
}
