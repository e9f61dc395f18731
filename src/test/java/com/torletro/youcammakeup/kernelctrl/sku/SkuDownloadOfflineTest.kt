/*
 * Stops the content server after init and checks that downloading a SKU gives no info and a
 * NETWORK_ERROR for that guid.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.ErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuDownloadOfflineTest {

    @Test
    fun aDownloadWithTheServerGoneReportsANetworkError() {
        val handler = TestSdk.init()
        // Stopped after init has finished, so only the download meets the missing server.
        TestBackend.content.stop()

        val (infos, errors) = TestSdk.download(handler, listOf("sku-lipstick-01"))

        assertEquals(mapOf<String, Any>(), infos)
        assertEquals(mapOf("sku-lipstick-01" to ErrorCode.NETWORK_ERROR), errors)
    }
}
