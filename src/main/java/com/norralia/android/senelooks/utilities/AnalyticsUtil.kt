/*
 * Copies the current location and language into the shared device info held by SeneCatalog, and
 * tracks active time there. createUserInfo should run after Util.currentAddress is set; otherwise
 * it leaves userInfo untouched.
 */
package com.norralia.android.senelooks.utilities

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.UserInfo

class AnalyticsUtil {

    companion object {

        fun createUserInfo() {
            if (Util.isCurrentAddressInit()) {
                val userInfo = UserInfo(
                        "",
                        Util.currentAddress.countryCode,
                        Util.currentLanguage,
                        Util.currentAddress.latitude.toString(),
                        Util.currentAddress.longitude.toString()
                )
                SeneCatalog.deviceInfo.userInfo = userInfo
            }
        }

        fun updateDeviceInfo(isForeground: Boolean) {
            val now = Util.getCurrentTimeAsDeviceInfoDateString()
            // The duration is computed before lastActive is overwritten on the next line. In the
            // foreground it is cleared instead.
            SeneCatalog.deviceInfo.activeDuration = if (isForeground) "" else Util.getTimeElapsed(now, SeneCatalog.deviceInfo.lastActive)
            SeneCatalog.deviceInfo.lastActive = now
        }
    }
}
