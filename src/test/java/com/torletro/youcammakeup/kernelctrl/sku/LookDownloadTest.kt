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
class LookDownloadTest {

    private fun downloadLooks(guids: List<String>): Pair<Map<String, LookInfo>, Map<String, ErrorCode>> {
        var result: Pair<Map<String, LookInfo>, Map<String, ErrorCode>>? = null
        MakeupLib.getLookHandler()!!.downloadLooks(guids, object : LookHandler.DownloadLooksCallback {
            override fun progress(numCompleted: Int, numTotal: Int) {}
            override fun onComplete(downloadedLookInfos: Map<String, LookInfo>, errors: Map<String, ErrorCode>) {
                result = downloadedLookInfos.toMap() to errors.toMap()
            }
        })
        Sdk.await { result != null }
        return result!!
    }

    private fun installedSkus() = SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted()

    @Test
    fun aLookIsDownloadedWithTheSkusItNamesAndThenServedFromTheDevice() {
        Sdk.init()
        val (infos, errors) = downloadLooks(listOf("look-evening-01", "look-unknown-99"))

        assertEquals(setOf("look-evening-01"), infos.keys)
        assertEquals(setOf("look-unknown-99"), errors.keys)
        assertEquals(listOf("sku-eyelashes-01", "sku-eyeliner-01", "sku-eyeshadow-01", "sku-lipliner-01", "sku-lipstick-01"), installedSkus())

        TestBackend.content.stop()
        assertEquals(setOf("look-evening-01"), downloadLooks(listOf("look-evening-01")).first.keys)
    }
}
