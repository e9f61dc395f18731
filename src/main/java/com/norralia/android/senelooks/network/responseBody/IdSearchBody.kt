/*
 * Request body for DistributorSearchApi.searchById, carrying the single distributor id to look up.
 */
package com.norralia.android.senelooks.network.responseBody

data class IdSearchBody(
	val distId: String
)
