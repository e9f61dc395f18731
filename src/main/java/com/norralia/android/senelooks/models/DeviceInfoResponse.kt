/*
 * Wraps a single message string; it has no other fields.
 */
package com.norralia.android.senelooks.models

data class DeviceInfoResponse(val message: String)
