/*
 * Request body for AnalyticsApi.sendDeviceInfo. It pairs a passKey with a nested DeviceInfo
 * object.
 */
package com.norralia.android.senelooks.network.responseBody

import com.norralia.android.senelooks.models.DeviceInfo

data class DeviceInfoBody(
	val passKey: String,
	val deviceInfo: DeviceInfo
)
