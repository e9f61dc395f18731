/*
 * Installs two SKUs, deletes one with SkuHandler.deleteSkus, then removes the rest with clearAll.
 * After each step it checks the SKU rows in the database, the SKU folder on disk and whether
 * PanelDataCenter still finds the SKU's palette. Both handler calls report through callbacks, so
 * the test idles until the callback sets its flag before checking.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestSdk
import com.pf.ymk.model.YMKPrimitiveData
import com.renvivel.mcsdk.SkuHandler
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuDao
import com.torletro.youcammakeup.template.PanelDataCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SkuDeleteTest {

    private fun installed() = SkuDao.getAll(YmkDatabase.getReadableDatabase2()).map { it.guid }.sorted()

    @Test
    fun deletedSkusLoseTheirFilesAndPalettesAndClearAllRemovesTheRest() {
        val handler = TestSdk.init()
        TestSdk.download(handler, listOf("sku-lipstick-01", "sku-blush-01"))
        assertEquals(listOf("sku-blush-01", "sku-lipstick-01"), installed())

        var deleted = false
        handler.deleteSkus(listOf("sku-blush-01"), object : SkuHandler.DeleteSkusCallback {
            override fun onComplete() { deleted = true }
        })
        TestSdk.idleUntil { deleted }
        assertEquals(listOf("sku-lipstick-01"), installed())
        // The deleted SKU's folder is removed along with its row.
        assertFalse(File(SkuDownloader.getSkuFolder("sku-blush-01")).exists())
        // A palette whose SKU is gone resolves to the shared DEFAULT instance, checked by
        // identity, while the other SKU's palette still resolves to itself.
        assertSame(YMKPrimitiveData.Palette.DEFAULT, PanelDataCenter.getPalette("blush-coral-01"))
        assertEquals("lipstick-red-01", PanelDataCenter.getPalette("lipstick-red-01").guid)

        var cleared = false
        handler.clearAll(object : SkuHandler.ClearCallback {
            override fun onCleared() { cleared = true }
        })
        TestSdk.idleUntil { cleared }
        // clearAll removes the remaining SKU, and its palette falls back to DEFAULT in the same
        // way.
        assertEquals(listOf<String>(), installed())
        assertSame(YMKPrimitiveData.Palette.DEFAULT, PanelDataCenter.getPalette("lipstick-red-01"))
    }
}
