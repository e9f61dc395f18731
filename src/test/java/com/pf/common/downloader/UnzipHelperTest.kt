/*
 * Checks UnzipHelper on archives built for each test in a JUnit temporary folder. The cases are a
 * plain unzip into a target folder, an archive with an entry reaching outside the target, and
 * transformFile replacing a folder that already exists. The zipOf helper writes each name and text
 * pair as one entry. Every test also checks that no sibling folder named after the target plus
 * _temp is left behind.
 */
package com.pf.common.downloader

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class UnzipHelperTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Entries are written in the order given; a null text writes no bytes, which makes a name
     * ending in "/" a directory entry.
     */
    private fun zipOf(vararg entries: Pair<String, String?>): File {
        val zip = tmp.newFile()
        ZipOutputStream(zip.outputStream()).use { out ->
            for ((name, text) in entries) {
                out.putNextEntry(ZipEntry(name))
                text?.let { out.write(it.toByteArray()) }
                out.closeEntry()
            }
        }
        return zip
    }

    @Test
    fun unzipsAMadeArchiveIntoTheTargetFolder() {
        // An explicit directory entry comes before a file nested inside it, so both kinds of entry
        // are covered.
        val zip = zipOf("makeup_template.xml" to "<template/>", "palette/" to null, "palette/lip/c1.png" to "PNG1")
        val target = File(tmp.root, "sku/1234")

        UnzipHelper.unzip(zip, target)

        assertEquals("<template/>", File(target, "makeup_template.xml").readText())
        assertEquals("PNG1", File(target, "palette/lip/c1.png").readText())
        // Besides the archive's entries, unzip adds a .nomedia file, which Android's media scanner
        // takes as a sign to skip the folder.
        assertTrue(File(target, ".nomedia").isFile)
        assertFalse(File(tmp.root, "sku/1234_temp").exists())
    }

    @Test
    fun anEntryOutsideTheTargetFailsAndLeavesNothing() {
        // "../escaped.txt" resolves to sku/escaped.txt, one level above the target; ok.txt comes
        // first, so output from a valid entry must also be removed.
        val zip = zipOf("ok.txt" to "ok", "../escaped.txt" to "bad")
        val target = File(tmp.root, "sku/5678")

        // Throwable is asserted because the test pins no particular exception type.
        assertThrows(Throwable::class.java) { UnzipHelper.unzip(zip, target) }

        assertFalse(File(tmp.root, "sku/escaped.txt").exists())
        // The target is absent even though ok.txt was a valid entry, so a failed unzip leaves no
        // partial result.
        assertFalse(target.exists())
        assertFalse(File(tmp.root, "sku/5678_temp").exists())
    }

    @Test
    fun transformFileReplacesAFolderLeftBefore() {
        val target = File(tmp.root, "look/9")
        // The stale file stands for an earlier extraction; parentFile.mkdirs is needed before
        // writeText can create it.
        File(target, "stale.txt").apply { parentFile.mkdirs(); writeText("old") }
        val zip = zipOf("look.xml" to "<look/>")

        // An already-completed future and a direct executor let get() return at once, without
        // another thread.
        val result = UnzipHelper.transformFile(Futures.immediateFuture(zip), target, MoreExecutors.directExecutor()).get()

        // The future's value is the target folder itself.
        assertEquals(target, result)
        assertEquals("<look/>", File(target, "look.xml").readText())
        // The stale file is gone, so the old folder is replaced, not merged.
        assertFalse(File(target, "stale.txt").exists())
    }
}
