/*
 * Checks SdkPreferences.isAuthorizationRequired against the API key and expiry stored through
 * SdkSettings. No server request is needed only when the stored key equals the one AppConfig
 * loaded and its expiry is -1 or still in the future.
 */
package com.torletro.youcammakeup.kernelctrl.c

import com.pf.common.AppContext
import com.torletro.youcammakeup.AppConfig
import com.torletro.youcammakeup.kernelctrl.settings.SdkSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkPreferencesTest {

    /** What the init response handler stores decides whether MakeupLib.init still asks the server. */
    @Test
    fun authorizationIsNeededUnlessTheServerAcceptedTheConfiguredKeyAndItHasNotExpired() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        AppConfig.Values.load()
        val configured = AppConfig.Values.apiKey
        val now = System.currentTimeMillis()

        fun required(key: String, expiredDate: Long): Boolean {
            SdkSettings.getInstance().setApiKey(key, expiredDate)
            return SdkPreferences.getInstance().isAuthorizationRequired
        }

        // -1 counts as no expiry, a time one hour ahead (3,600,000 ms) is still valid, and one
        // second in the past has expired.
        assertEquals(false, required(configured, -1))
        assertEquals(false, required(configured, now + 3_600_000))
        assertEquals(true, required(configured, now - 1000))
        // A different or empty key needs authorization even with no expiry.
        assertEquals(true, required("another-key", -1))
        assertEquals(true, required("", -1))
    }
}
