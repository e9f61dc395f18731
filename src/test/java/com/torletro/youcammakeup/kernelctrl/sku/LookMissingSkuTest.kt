/*
 * Restricts one SKU on the test server to a single country and checks that a look naming it still
 * downloads, installing only the SKUs the server still offers.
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
class LookMissingSkuTest {

    @Test
    fun aLookWhoseSkuTheServerNoLongerOffersStillDownloadsWithTheOthers() {
        TestSdk.init()
        val skuJson = TestBackend.catalogDir.resolve("skus/sku-blush-01/sku.json").toFile()
        // Replaces the countries array in the blush SKU's sku.json with just AU, and the pattern
        // matches up to the first closing bracket.
        skuJson.writeText(skuJson.readText().replace(Regex("\"countries\": \\[[^]]*]"), "\"countries\": [\"AU\"]"))

        val infos = TestSdk.downloadLooks(listOf("look-natural-01")).first

        assertEquals(setOf("look-natural-01"), infos.keys)
        // Only three SKUs are installed, and blush is not among them.
        assertEquals(listOf("sku-eyebrow-01", "sku-foundation-01", "sku-lipstick-01"),
            SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted())
    }
}
