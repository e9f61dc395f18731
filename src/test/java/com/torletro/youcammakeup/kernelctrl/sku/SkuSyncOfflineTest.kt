/*
 * Stops the content server after init and checks that syncServer reports failure through its
 * callback with an ErrorCode rather than success.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.SkuHandler
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuSyncOfflineTest {

    @Test
    fun aSyncWithTheServerGoneReportsAFailure() {
        val handler = TestSdk.init()
        TestBackend.content.stop()

        // Set to the string ok on success or to the ErrorCode on failure, and idling stops once
        // either arrives.
        var result: Any? = null
        handler.syncServer(object : SkuHandler.SyncServerCallback {
            override fun progress(step: Int, stepCount: Int) {}
            override fun onSuccess() { result = "ok" }
            override fun onFailure(errorCode: ErrorCode) { result = errorCode }
        })
        TestSdk.idleUntil { result != null }

        // The message shows what arrived if it is not an ErrorCode.
        assertTrue(result.toString(), result is ErrorCode)
    }
}
