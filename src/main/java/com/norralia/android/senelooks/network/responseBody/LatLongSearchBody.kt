/*
 * Coordinate search request; Jackson serialises each field under its capitalised JsonProperty key.
 */
package com.norralia.android.senelooks.network.responseBody

import com.fasterxml.jackson.annotation.JsonProperty

data class LatLongSearchBody(
        @JsonProperty("Latitude")
        val latitude: Double,
        @JsonProperty("Longitude")
        val longitude: Double,
        @JsonProperty("RadiusKM")
        val  radiusKm: Int) {

    /**
     * Omitting the radius sends RadiusKM as 100.
     */
    constructor(latitude: Double, longitude: Double) : this(latitude, longitude, 100)
}
