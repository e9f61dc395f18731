/*
 * Writes two SdkSettings values on the test's main thread and reads them back there. It checks
 * that the store keeps both and that an API key expiry never set reads as -1.
 */
package com.torletro.youcammakeup.kernelctrl.settings

import com.pf.common.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkSettingsTest {

    /** The preferences refuse main-thread reads; the settings store takes them off the main thread. */
    @Test
    fun settingsWrittenAndReadOnTheMainThreadKeepTheirValues() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val settings = SdkSettings.getInstance()

        settings.setHttpsDomain("https://127.0.0.1:8443")
        settings.setSharpenFaceEnabled(true)

        assertEquals("https://127.0.0.1:8443", settings.httpsDomain)
        assertTrue(settings.isSharpenFaceEnabled)
        // -1 is the expiry that SdkPreferencesTest treats as no expiry.
        assertEquals(-1L, settings.apiKeyExpiredDate)
    }
}
