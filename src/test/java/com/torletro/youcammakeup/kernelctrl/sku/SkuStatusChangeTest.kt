package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuStatusChangeTest {

    @Test
    fun onlyAChangedServerStatusMarksTheSyncedDataStale() {
        val handler = Sdk.init()
        assertEquals("nothing synced yet", true, Sdk.needToUpdate(handler))
        Sdk.sync(handler)
        assertEquals("unchanged server", false, Sdk.needToUpdate(handler))

        val skuJson = TestBackend.catalogDir.resolve("skus/sku-blush-01/sku.json").toFile()
        skuJson.writeText(skuJson.readText().replace("Cream Blush", "Cream Blush II"))
        skuJson.setLastModified(System.currentTimeMillis() + 60_000)

        assertEquals("blush changed on the server", true, Sdk.needToUpdate(handler))
    }
}
