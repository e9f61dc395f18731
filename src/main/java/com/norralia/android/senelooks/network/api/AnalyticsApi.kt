/*
 * Retrofit service for three analytics calls. Each is a suspending POST, so it must be called from
 * a coroutine; its body object is serialized into the request and the reply is converted into a
 * model type.
 */
package com.norralia.android.senelooks.network.api

import com.norralia.android.senelooks.models.CheckApiVersionResponse
import com.norralia.android.senelooks.models.DeviceInfoResponse
import com.norralia.android.senelooks.models.PassKeyResponse
import com.norralia.android.senelooks.network.responseBody.CheckApiVersionBody
import com.norralia.android.senelooks.network.responseBody.DeviceInfoBody
import com.norralia.android.senelooks.network.responseBody.PassKeyBody
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

	@POST("api/getPassKey")
	suspend fun getPassKey(
		@Body body: PassKeyBody
	): PassKeyResponse

	@POST("api/checkAppVersion")
	suspend fun checkApiVersion(
		@Body body: CheckApiVersionBody
	): CheckApiVersionResponse

	/**
	 * Both this body and the one for checkApiVersion carry a passKey field, which the caller has
	 * to fill in before sending.
	 */
	@POST("api/updateMobileDevices")
	suspend fun sendDeviceInfo(
		@Body body: DeviceInfoBody
	): DeviceInfoResponse
}
