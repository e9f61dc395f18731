/*
 * Extracts a zipped model asset with ZipExtractor into a file under the app's files folder. It
 * then checks that the file holds exactly the bytes of the archive's entry, as read straight from
 * the asset.
 */
package com.pf.common.archive

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class ZipExtractorTest {

    /** As VenusModelUtils copies a bundled model: the asset is a zip holding the model file. */
    @Test
    fun extractsTheArchivedModelIntoTheTargetFile() {
        val context = RuntimeEnvironment.getApplication()
        val asset = "model/YMK_Davinci_20.1.0.cade"
        // The expected content is read from the archive's first entry only, so the asset is
        // assumed to hold the model as its first entry.
        val expected = ZipInputStream(context.assets.open(asset)).use { it.nextEntry; it.readBytes() }
        val target = File(context.filesDir, "mcsdk/makeup_model/YMK_Davinci_20.1.0.cade")
        // The parent folders are made first, so the test does not depend on extract creating them.
        target.parentFile!!.mkdirs()

        ZipExtractor.extract(context, asset, target)

        assertEquals(String(expected), target.readText())
    }
}
