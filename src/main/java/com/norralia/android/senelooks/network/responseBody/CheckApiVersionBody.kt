/*
 * Request body for AnalyticsApi.checkApiVersion.
 */
package com.norralia.android.senelooks.network.responseBody

data class CheckApiVersionBody(
	val passKey: String,
	val appName: String,
	val platform: String,
	val appVersion: String
) {
	/**
	 * Fills appName and platform with fixed values, so callers supply only passKey and appVersion.
	 */
	constructor(passKey: String, appVersion: String) :
		this(passKey, "senelook", "android", appVersion)
}
