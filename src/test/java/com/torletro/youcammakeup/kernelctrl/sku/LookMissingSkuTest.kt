package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.LookHandler
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupLib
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
        Sdk.init()
        val skuJson = TestBackend.catalogDir.resolve("skus/sku-blush-01/sku.json").toFile()
        skuJson.writeText(skuJson.readText().replace(Regex("\"countries\": \\[[^]]*]"), "\"countries\": [\"AU\"]"))

        var infos: Map<String, LookInfo>? = null
        MakeupLib.getLookHandler()!!.downloadLooks(listOf("look-natural-01"), object : LookHandler.DownloadLooksCallback {
            override fun progress(numCompleted: Int, numTotal: Int) {}
            override fun onComplete(downloadedLookInfos: Map<String, LookInfo>, errors: Map<String, ErrorCode>) {
                infos = downloadedLookInfos.toMap()
            }
        })
        Sdk.await { infos != null }

        assertEquals(setOf("look-natural-01"), infos!!.keys)
        assertEquals(listOf("sku-eyebrow-01", "sku-foundation-01", "sku-lipstick-01"),
            SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted())
    }
}
