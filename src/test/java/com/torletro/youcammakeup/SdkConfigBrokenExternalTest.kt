/*
 * Writes an external config that is plain JSON instead of Base64 text and checks that loading
 * still succeeds, with the bundled asset's values.
 */
package com.torletro.youcammakeup

import android.os.Environment
import com.pf.common.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** SdkConfigLoader reads once per JVM: one scenario per class. */
@RunWith(RobolectricTestRunner::class)
class SdkConfigBrokenExternalTest {

    @Test
    fun anUnreadableExternalConfigFallsBackToTheBundledOne() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        File(Environment.getExternalStorageDirectory(), "renvivel/mcsdk/config.json").apply {
            parentFile!!.mkdirs()
            // This text is not Base64, so the external file cannot be read in the form the loader
            // expects.
            writeText("{\"API_KEY\": \"plain json, not the Base64 form\"}")
        }

        assertTrue(AppConfig.Values.load())

        // The key the bundled test also expects, so this value came from the asset rather than
        // from the broken file.
        assertEquals("senelooks-mcsdk-prod-7f3a9c21", AppConfig.Values.apiKey)
    }
}
