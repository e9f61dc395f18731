/*
 * Retrofit service for pass key and region data. Its getPassKey uses the same path, body type and
 * response type as AnalyticsApi.getPassKey.
 */
package com.norralia.android.senelooks.network.api

import com.norralia.android.senelooks.models.PassKeyResponse
import com.norralia.android.senelooks.models.Region
import com.norralia.android.senelooks.network.responseBody.CountryRegionsBody
import com.norralia.android.senelooks.network.responseBody.PassKeyBody
import retrofit2.http.Body
import retrofit2.http.POST

interface MobileApi {

	@POST("api/getPassKey")
	suspend fun getPassKey(
		@Body body: PassKeyBody
	): PassKeyResponse

	/**
	 * Returns the regions for the given country and language, decoded into a List<Region>.
	 */
	@POST("api/getCountryRegions")
	@JvmSuppressWildcards
	suspend fun getCountryRegions(
		@Body body: CountryRegionsBody
	): List<Region>

}
