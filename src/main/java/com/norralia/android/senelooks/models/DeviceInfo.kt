/*
 * Describes one device and its app; lastActive, activeDuration and userInfo stay mutable.
 */
package com.norralia.android.senelooks.models

data class DeviceInfo(
        val deviceId: String,
        val deviceType: Int,
        val osVersion: String,
        var lastActive: String,
        val appName: String,
        val appVersion: String,
        var activeDuration: String,
        var userInfo: UserInfo?
) {
    /**
     * Leaves both time fields empty and userInfo null.
     */
    constructor(deviceId: String, deviceType: Int, osVersion: String, appVersion: String) :
            this(deviceId, deviceType, osVersion, "", "senelook", appVersion, "", null)
}
