/*
 * Downloads two known looks and one unknown look through TestSdk. The unknown one must land in the
 * error map, the known ones must come back with their names, and the installed SKUs must be
 * exactly those the two looks name. After the content server stops, a look already downloaded
 * still comes back, which shows it is served from the device.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LookDownloadTest {

    /**
     * Sorted guids of every SKU row, so the comparison does not depend on insert order.
     */
    private fun installedSkus() = SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted()

    @Test
    fun aLookIsDownloadedWithTheSkusItNamesAndThenServedFromTheDevice() {
        TestSdk.init()
        val (infos, errors) = TestSdk.downloadLooks("look-natural-01", "look-evening-01", "look-unknown-99")

        assertEquals(setOf("look-natural-01", "look-evening-01"), infos.keys)
        assertEquals("Natural Day", infos.getValue("look-natural-01").name)
        assertEquals(setOf("look-unknown-99"), errors.keys)
        assertEquals(listOf("sku-blush-01", "sku-eyebrow-01", "sku-eyelashes-01", "sku-eyeliner-01", "sku-eyeshadow-01",
            "sku-foundation-01", "sku-lipliner-01", "sku-lipstick-01"), installedSkus())

        // With the server stopped any download needs local data, since SkuDownloadOfflineTest
        // shows a network error otherwise.
        TestBackend.content.stop()
        assertEquals(setOf("look-evening-01"), TestSdk.downloadLooks(listOf("look-evening-01")).first.keys)
    }
}
