/*
 * Edits the test backend's catalogue files and checks that the SDK's status, SKU tree, SKU and
 * look requests report the changes. Each test reads an answer, changes files under catalogDir in
 * place, then reads again and compares. setUp loads the SDK configuration before each test.
 */
package com.torletro.youcammakeup.utility.networkcache

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListStatusRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetLookMetadataRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuTreeCacheRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetStatusCacheRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The content server's answers, as the SDK's requests read them, follow changes of its catalogue files. */
@RunWith(RobolectricTestRunner::class)
class CatalogueChangesTest {

    /**
     * This is a getter, so each access resolves catalogDir again rather than keeping a value fixed
     * when the test object was built.
     */
    private val catalog: File get() = TestBackend.catalogDir.toFile()

    @Before
    fun setUp() = TestSdk.loadConfig()

    /**
     * Queries the lipstick tree as of the given status answer and reduces it to a set of guids, so
     * order doesn't matter. The status argument is what lets the test ask for the tree of an older
     * or newer status.
     */
    private fun lipstickTree(status: com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask) =
        GetSkuTreeCacheRequest(status, "lipstick", null, null).query().blockingGet().skus.map { it.guid }.toSet()

    @Test
    fun anAddedSkuMovesItsTypeStatusAndJoinsTheTreeOfTheNewStatus() {
        val before = GetStatusCacheRequest().query().blockingGet()
        val treeBefore = lipstickTree(before)
        // The 20 ms pause puts the copied files' times after the first status read. The strict
        // greater-than on lipstick's time below needs a later time.
        Thread.sleep(20)
        File(catalog, "skus/sku-lipgloss-01").copyRecursively(File(catalog, "skus/sku-lipgloss-02"))

        val after = GetStatusCacheRequest().query().blockingGet()

        assertTrue(after.getLastModified("lipstick") > before.getLastModified("lipstick"))
        // No blush file is touched, so blush's time must stay exactly equal.
        assertEquals(before.getLastModified("blush"), after.getLastModified("blush"))
        // The tree of an unchanged status is answered from the cache; the new status asks the server.
        assertEquals(treeBefore, lipstickTree(before))
        assertEquals(treeBefore + "sku-lipgloss-02", lipstickTree(after))
    }

    @Test
    fun anEditedSkuIsAnsweredWithItsNewNameAndContentZip() {
        val before = NetworkCache.SkuRequest(listOf("sku-lipliner-01"), null, false).build().blockingGet().skus.single()
        val json = File(catalog, "skus/sku-lipliner-01/sku.json")
        // Only the exact name entry taken from the first answer is replaced, so the rest of the
        // JSON stays unchanged and valid.
        json.writeText(json.readText().replace("\"name\": \"${before.name}\"", "\"name\": \"Renamed Liner\""))
        File(catalog, "skus/sku-lipliner-01/content/makeup_template.xml").appendText("\n")

        val after = NetworkCache.SkuRequest(listOf("sku-lipliner-01"), null, false).build().blockingGet().skus.single()

        assertEquals("Renamed Liner", after.name)
        // The template file only gains a newline, yet the content zip's md5 must change. The image
        // zip's md5 must stay the same.
        assertNotEquals(before.contentZipMd5, after.contentZipMd5)
        assertEquals(before.imageZipMd5, after.imageZipMd5)
    }

    @Test
    fun aRemovedLookLeavesTheLookListAndMovesItsStatus() {
        val before = GetLookListStatusRequest().query().blockingGet().lastModified
        Thread.sleep(20)
        File(catalog, "looks/look-natural-01").deleteRecursively()

        assertEquals(listOf("look-evening-01"), GetLookListRequest().query().blockingGet().looks.map { it.guid })
        assertTrue(GetLookListStatusRequest().query().blockingGet().lastModified > before)
        // The removed look is still answered by the metadata request, with a status of 1, rather
        // than being left out.
        assertEquals(1, GetLookMetadataRequest(listOf("look-natural-01")).query().blockingGet().single().status)
    }
}
