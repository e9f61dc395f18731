/*
 * Fetches a SKU's metadata from the content server through NetworkCache, downloads its three zips
 * with SkuManager.downloadForUpdate, and compares the unzipped files with the server's sources.
 * The second test appends bytes to a served image after the metadata was fetched, so the image zip
 * no longer matches its MD5. It expects an error that mentions MD5 and leaves neither the zip nor
 * the unzipped template behind. setUp only loads the config, without TestSdk.init.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.internal.DownloadSession
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.utility.networkcache.NetworkCache
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A SKU's three zips from the content server: downloaded, MD5-checked against its metadata and unzipped. */
@RunWith(RobolectricTestRunner::class)
class SkuArchiveDownloadTest {

    @Before
    fun setUp() = TestSdk.loadConfig()

    /**
     * Asks the server for the metadata of one guid, and single throws unless exactly one SKU comes
     * back.
     */
    private fun metadataOf(guid: String): SkuMetadata =
        NetworkCache.SkuRequest(listOf(guid), null, false).build().blockingGet().skus.single()

    /**
     * The local path where SkuDownloader stores this SKU's zip of the given type.
     */
    private fun zipOf(metadata: SkuMetadata, type: SkuDownloader.DownloadType) =
        File(SkuDownloader.getDownloadPath(SkuDownloader.createRequest(metadata, type)))

    @Test
    fun theThreeZipsAreDownloadedCheckedAndUnzipped() {
        val metadata = metadataOf("sku-blush-01")

        SkuManager.getInstance().downloadForUpdate(metadata, null as DownloadSession?).blockingGet()

        // Files are unzipped into the SKU folder path plus _temp, flat, under their file names
        // only.
        val unzipped = File(SkuDownloader.getSkuFolder("sku-blush-01") + "_temp")
        val source = TestBackend.catalogDir.resolve("skus/sku-blush-01").toFile()
        for (path in listOf("content/makeup_template.xml", "content/blush-coral-01_palette.png", "images/thumbnail.png",
                "images/blush-coral-01.png", "dfp/dfp.json")) {
            // Byte-for-byte comparison, with the relative source path as the assertion message.
            assertArrayEquals(path, File(source, path).readBytes(), File(unzipped, File(path).name).readBytes())
        }
        // The checked zips are not kept once unzipped.
        assertFalse(zipOf(metadata, SkuDownloader.DownloadType.CONTENT_ZIP).exists())
    }

    @Test
    fun aZipThatNoLongerMatchesItsMd5IsRejected() {
        val metadata = metadataOf("sku-eyeshadow-01")
        // The metadata was fetched before this change, so its MD5 no longer matches the image zip
        // the server now serves.
        TestBackend.catalogDir.resolve("skus/sku-eyeshadow-01/images/thumbnail.png").toFile().appendBytes(byteArrayOf(1, 2, 3))

        // blockingGet surfaces the download error as a RuntimeException, and null means the
        // download was accepted.
        val error = try {
            SkuManager.getInstance().downloadForUpdate(metadata, null as DownloadSession?).blockingGet()
            null
        } catch (e: RuntimeException) {
            e
        }

        assertTrue("accepted: $error", error?.message.orEmpty().contains("MD5"))
        // After the rejection no image zip remains and the content template was never unzipped
        // into the temp folder.
        assertFalse(zipOf(metadata, SkuDownloader.DownloadType.IMAGE_ZIP).exists())
        assertFalse(File(SkuDownloader.getSkuFolder("sku-eyeshadow-01") + "_temp", "makeup_template.xml").exists())
    }
}
