package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.pf.ymk.model.YMKPrimitiveData
import com.renvivel.mcsdk.internal.CancelableTask
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuDao
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.template.PanelDataCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SkuDownloadTest {

    /**
     * Downloads a known SKU and an unknown one. The known one must get a database row and a
     * makeup_template.xml in its folder, and each of its palettes must resolve by guid to its
     * single colour.
     */
    @Test
    fun aDownloadedSkuIsInstalledAndItsPalettesAreFoundByGuid() {
        val handler = TestSdk.init()
        val (infos, errors) = TestSdk.download(handler, listOf("sku-lipstick-01", "sku-unknown-99"))

        assertEquals(setOf("sku-lipstick-01"), infos.keys)
        assertEquals(setOf("sku-unknown-99"), errors.keys)
        assertEquals("sku-lipstick-01", SkuDao.get(YmkDatabase.getReadableDatabase2(), "sku-lipstick-01")!!.guid)
        assertTrue(File(SkuDownloader.getSkuFolder("sku-lipstick-01"), "makeup_template.xml").isFile)
        // Maps each palette guid to its expected RGB, and masking with 0xFFFFFF drops alpha, e.g.
        // 0xFFB3122E compares as 0xB3122E.
        for ((palette, colour) in mapOf("lipstick-red-01" to 0xB3122E, "lipstick-nude-02" to 0xC8877A)) {
            val colours = PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette(palette))
            assertEquals(palette, listOf(colour), colours.map { it.color and 0xFFFFFF })
        }
    }

    /**
     * Edits the server's metadata so its content zip MD5 is wrong, then expects the download to
     * fail and nothing to be installed.
     */
    @Test
    fun anArchiveThatDoesNotMatchItsMd5IsNotInstalled() {
        TestSdk.init()
        // Calls the metadata endpoint directly with the test key, bypassing NetworkCache, so the
        // JSON can be edited before it becomes SkuMetadata.
        val json = URL(TestBackend.content.baseUrl() + "/service/sdk/sku/metadata?guids=sku-blush-01&apikey=sdk-test-key-0001")
            .readText().let { JSONObject(it).getJSONArray("skus").getJSONObject(0) }
        // A fixed hex string that differs from the real content zip's digest.
        json.put("contentZipMd5", "0123456789abcdef0123456789abcdef")
        val options = SkuManager.QueryOptions.Builder().build()

        val failure = runCatching {
            // toList().blockingGet() waits for every result, and runCatching keeps the thrown
            // failure for the checks below.
            SkuManager.getInstance().downloadSkus(listOf(SkuMetadata(json)), options, false, CancelableTask(), null).toList().blockingGet()
        }.exceptionOrNull()

        assertTrue(failure.toString(), failure?.message.orEmpty().startsWith("MD5 check failed, sku=sku-blush-01"))
        assertNull(SkuDao.get(YmkDatabase.getReadableDatabase2(), "sku-blush-01"))
        // No palette was installed, so the guid resolves to DEFAULT.
        assertSame(YMKPrimitiveData.Palette.DEFAULT, PanelDataCenter.getPalette("blush-coral-01"))
    }
}
