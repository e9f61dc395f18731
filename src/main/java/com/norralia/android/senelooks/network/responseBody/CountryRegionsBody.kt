/*
 * Request body for MobileApi.getCountryRegions. It names the country and language whose regions
 * are wanted and also carries a passKey.
 */
package com.norralia.android.senelooks.network.responseBody

data class CountryRegionsBody(
	val passKey: String,
	val countryCode: String,
	val languageCode: String
)
