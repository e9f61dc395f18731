/*
 * Checks that needToUpdate is true before any sync and false right after one. It turns true again
 * once a SKU's server JSON changes its product name and gets a newer modification time.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuStatusChangeTest {

    @Test
    fun onlyAChangedServerStatusMarksTheSyncedDataStale() {
        val handler = TestSdk.init()
        assertEquals("nothing synced yet", true, TestSdk.needToUpdate(handler))
        TestSdk.sync(handler)
        assertEquals("unchanged server", false, TestSdk.needToUpdate(handler))

        val skuJson = TestBackend.catalogDir.resolve("skus/sku-blush-01/sku.json").toFile()
        skuJson.writeText(skuJson.readText().replace("\"BlushSense\"", "\"BlushSense II\""))
        // One minute ahead, so the server copy counts as newer than the synced one.
        skuJson.setLastModified(System.currentTimeMillis() + 60_000)

        assertEquals("blush changed on the server", true, TestSdk.needToUpdate(handler))
    }
}
