/*
 * Puts a Base64-encoded JSON config in external storage and checks that its key, version and
 * domains win over those of the bundled asset.
 */
package com.torletro.youcammakeup

import android.os.Environment
import android.util.Base64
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
class SdkConfigExternalFirstTest {

    @Test
    fun theExternalConfigIsReadBeforeTheBundledOne() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        // trimMargin removes the leading whitespace up to each "|", leaving one JSON object spread
        // over three lines.
        val json = """{"COUNTLY_ID":"test-countly","API_KEY":"external-key","PARAMETER_PLATFORM":"Android",
            |"PARAMETER_PRODUCT":"SeneLooks","PARAMETER_VERSION":"2.5","PARAMETER_VERSION_TYPE":"Test",
            |"DOMAINS":["http://127.0.0.1:8001","http://127.0.0.1:8002"]}""".trimMargin()
        File(Environment.getExternalStorageDirectory(), "renvivel/mcsdk/config.json").apply {
            parentFile!!.mkdirs()
            // NO_WRAP gives a single Base64 line with no line breaks, the encoded form the loader
            // reads, unlike the plain JSON of the broken-config test.
            writeText(Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP))
        }

        assertTrue(AppConfig.Values.load())

        assertEquals("external-key", AppConfig.Values.apiKey)
        assertEquals("2.5", AppConfig.Values.version)
        // Both DOMAINS entries appear, in order, in place of the bundled domain.
        assertEquals(listOf("http://127.0.0.1:8001", "http://127.0.0.1:8002"), AppConfig.Server.INIT_DOMAINS.toList())
    }
}
