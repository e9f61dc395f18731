/*
 * Installs two SKUs, makes the server copy of one newer, and asks checkNeedToUpdateWithGUIDs about
 * four guids. An installed, unchanged SKU gives UPDATED, and one that is newer on the server gives
 * OUTDATED. One the server knows but the device never installed also gives OUTDATED, and one the
 * server does not know gives NOT_FOUND.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupItemStatus
import com.renvivel.mcsdk.SkuHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuStatusByGuidTest {

    @Test
    fun eachSkuIsComparedWithTheServersCopy() {
        val handler = TestSdk.init()
        TestSdk.download(handler, listOf("sku-lipstick-01", "sku-blush-01"))
        val skuJson = TestBackend.catalogDir.resolve("skus/sku-blush-01/sku.json").toFile()
        // One minute ahead, so the server copy of blush counts as newer than the installed one.
        skuJson.setLastModified(System.currentTimeMillis() + 60_000)

        // Holds either the status map or the ErrorCode, so a failure shows up as a mismatch in the
        // final assertEquals.
        var statuses: Any? = null
        handler.checkNeedToUpdateWithGUIDs(listOf("sku-lipstick-01", "sku-blush-01", "sku-foundation-01", "sku-unknown-99"),
            object : SkuHandler.CheckNeedToUpdateWithGUIDsCallback {
                // toMap copies the callback's map, so later changes to it cannot affect the check.
                override fun onSuccess(statusMap: Map<String, MakeupItemStatus>) { statuses = statusMap.toMap() }
                override fun onFailure(e: ErrorCode) { statuses = e }
            })
        TestSdk.idleUntil { statuses != null }

        assertEquals(mapOf(
            "sku-lipstick-01" to MakeupItemStatus.UPDATED,
            "sku-blush-01" to MakeupItemStatus.OUTDATED,
            "sku-foundation-01" to MakeupItemStatus.OUTDATED,
            "sku-unknown-99" to MakeupItemStatus.NOT_FOUND,
        ), statuses)
    }
}
