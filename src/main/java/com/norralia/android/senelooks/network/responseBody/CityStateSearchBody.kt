/*
 * Request body for DistributorSearchApi.searchByCityState. Of its fields, only state may be null.
 */
package com.norralia.android.senelooks.network.responseBody

data class CityStateSearchBody(
	val city: String,
	val state: String?,
	val countryCode: String
)
