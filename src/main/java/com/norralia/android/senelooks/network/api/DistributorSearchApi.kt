/*
 * Retrofit service for distributor lookups by city and state, zip code, coordinates, name or id.
 * Each is a suspending POST with its own body type. Four searches return a DistributorsResponse,
 * and only the id search returns a single DistributorResponse.
 */
package com.norralia.android.senelooks.network.api

import com.norralia.android.senelooks.models.jsonObjects.DistributorResponse
import com.norralia.android.senelooks.models.jsonObjects.DistributorsResponse
import com.norralia.android.senelooks.network.responseBody.CityStateSearchBody
import com.norralia.android.senelooks.network.responseBody.IdSearchBody
import com.norralia.android.senelooks.network.responseBody.LatLongSearchBody
import com.norralia.android.senelooks.network.responseBody.NameSearchBody
import com.norralia.android.senelooks.network.responseBody.ZipCodeSearchBody
import retrofit2.http.Body
import retrofit2.http.POST

interface DistributorSearchApi {

	@POST("api/distributors/search/location")
	@JvmSuppressWildcards
	suspend fun searchByCityState(
		@Body body: CityStateSearchBody
	): DistributorsResponse

	@POST("api/distributors/search/zip-code")
	@JvmSuppressWildcards
	suspend fun searchByZipCode(
		@Body body: ZipCodeSearchBody
	): DistributorsResponse

	@POST("api/distributors/search/LatLong")
	@JvmSuppressWildcards
	suspend fun searchByLatLong(
		@Body body: LatLongSearchBody
	): DistributorsResponse

	@POST("api/distributors/search/name")
	@JvmSuppressWildcards
	suspend fun searchByName(
		@Body body: NameSearchBody
	): DistributorsResponse

	/**
	 * The only search here whose reply type is DistributorResponse rather than
	 * DistributorsResponse.
	 */
	@POST("api/distributors/search/id")
	@JvmSuppressWildcards
	suspend fun searchById(
		@Body body: IdSearchBody
	): DistributorResponse

}
