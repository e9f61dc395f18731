/*
 * Wraps each distributor search of the remote API in a suspend function that builds a request body
 * from its arguments, runs the call on the IO dispatcher and returns the parsed response to the
 * calling coroutine. All functions live in a companion object and share one API instance, so
 * callers use them without creating an instance. Errors from the API call are not caught here and
 * reach the caller.
 */
package com.norralia.android.senelooks.interactor

import com.norralia.android.senelooks.models.jsonObjects.DistributorResponse
import com.norralia.android.senelooks.models.jsonObjects.DistributorsResponse
import com.norralia.android.senelooks.network.DistributorSearchClient
import com.norralia.android.senelooks.network.api.DistributorSearchApi
import com.norralia.android.senelooks.network.responseBody.CityStateSearchBody
import com.norralia.android.senelooks.network.responseBody.IdSearchBody
import com.norralia.android.senelooks.network.responseBody.LatLongSearchBody
import com.norralia.android.senelooks.network.responseBody.NameSearchBody
import com.norralia.android.senelooks.network.responseBody.ZipCodeSearchBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DistributorFetchInteractor {

	companion object {

		/**
		 * Read once when the companion object is first initialized, then reused by every search.
		 */
		private val distributorSearchApi: DistributorSearchApi = DistributorSearchClient.distributorSearchApi

		suspend fun getDistributorsByName(
			firstName: String,
			lastName: String
		): DistributorsResponse {
			// Suspends the caller until the IO-dispatched call returns.
			return withContext(Dispatchers.IO) {
				distributorSearchApi.searchByName(NameSearchBody(firstName, lastName))
			}
		}

		suspend fun getDistributorsByLocation(
			city: String,
			state: String?,
			countryCode: String
		): DistributorsResponse {
			return withContext(Dispatchers.IO) {
				distributorSearchApi.searchByCityState(CityStateSearchBody(city, state, countryCode))
			}
		}

		suspend fun getDistributorsByZipCode(zipCode: String): DistributorsResponse {
			return withContext(Dispatchers.IO) {
				distributorSearchApi.searchByZipCode(ZipCodeSearchBody(zipCode))
			}
		}

		suspend fun getDistributorsByLatLong(
			latitude: Double,
			longitude: Double
		): DistributorsResponse {
			return withContext(Dispatchers.IO) {
				distributorSearchApi.searchByLatLong(LatLongSearchBody(latitude, longitude))
			}
		}

		suspend fun getDistributorById(distId: String): DistributorResponse {
			return withContext(Dispatchers.IO) {
				distributorSearchApi.searchById(IdSearchBody(distId))
			}
		}
	}
}
