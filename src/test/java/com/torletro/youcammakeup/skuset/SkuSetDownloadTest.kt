/*
 * Downloads one known and one unknown SKU set through the SDK handler, then checks the completion
 * callback and the database. onComplete fills two locals, and idleUntil polls them, so the
 * assertions run only after it has fired.
 */
package com.torletro.youcammakeup.skuset

import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuSetInfo
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuSetDownloadTest {

    @Test
    fun aSetIsDownloadedWithItsSkus() {
        val handler = TestSdk.init()
        // This stays null until onComplete runs. The wait below checks only this one, since
        // onComplete sets both locals together.
        var infos: Map<String, SkuSetInfo>? = null
        var errors: Map<String, ErrorCode>? = null
        handler.downloadSkuSets(listOf("skuset-lips-01", "skuset-unknown-99"), object : SkuHandler.DownloadSkuSetsCallback {
            override fun progress(current: Int, stepCount: Int) {}
            override fun onComplete(skuSetInfoList: Map<String, SkuSetInfo>, errorMap: Map<String, ErrorCode>) {
                infos = skuSetInfoList; errors = errorMap
            }
        })
        TestSdk.idleUntil { infos != null }

        assertEquals(listOf("lipstick-red-01"), infos!!["skuset-lips-01"]!!.items.map { it.skuItemInfo.guid })
        // The unknown set is not dropped silently. It appears in the error map, keyed by its guid,
        // with ErrorCode.OTHER.
        assertEquals(mapOf("skuset-unknown-99" to ErrorCode.OTHER), errors)
        // The set lists a single item, yet all three of its SKUs must be stored. The guids are
        // sorted so the database's row order doesn't matter.
        assertEquals(listOf("sku-lipgloss-01", "sku-lipliner-01", "sku-lipstick-01"),
            SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted())
    }
}
