/*
 * Runs the SDK's content requests against the test content server and checks each parsed answer.
 * The answers covered are the status and SKU tree, SKU metadata, SKU set ids and sets, the look
 * list and metadata, templates fetched by guid, and the product mapping. setUp loads the SDK
 * configuration before each test, and each request is read with blockingGet, so every assertion
 * sees a finished answer. Two tests also read what a request leaves in a cache: the JSON cache
 * provider's status and the look metadata cache.
 */
package com.torletro.youcammakeup.utility.networkcache

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.pf.common.network.NetworkTaskManager
import com.renvivel.mcsdk.internal.DownloadSession
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery
import com.torletro.youcammakeup.utility.networkcache.productmapping.ProductMappingQuery
import com.torletro.youcammakeup.utility.networkcache.query.SkuSetIdListQuery
import com.torletro.youcammakeup.utility.networkcache.query.SkuSetListQuery
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListStatusRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetLookMetadataRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuSetCacheRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuTreeCacheRequest
import com.torletro.youcammakeup.utility.networkcache.request.GetStatusCacheRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The SDK's content requests against the content server: each answer comes back parsed. */
@RunWith(RobolectricTestRunner::class)
class ContentRequestsTest {

    @Before
    fun setUp() = TestSdk.loadConfig()

    @Test
    fun statusAndSkuTreeComeBackParsed() {
        val status = GetStatusCacheRequest().query().blockingGet()

        // The status must list exactly these eight SKU types, compared as a set so their order
        // doesn't matter.
        assertEquals(setOf("lipstick", "lip_liner", "blush", "skin_toner", "eye_shadow", "eye_liner", "eye_lashes", "eyebrows"),
            status.skuStatusList.map { it.type }.toSet())
        assertTrue(status.getLastModified("lipstick") > 0 && status.lookListLastModified > 0)
        // The answer's status array is compared as text with the copy held by the cache provider.
        // A match shows the request stored what it returned.
        assertEquals(status.skuStatusArray.toString(),
            CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.cached.skuStatusArray.toString())

        // The tree request takes the status answer just read. For lipstick the tree holds two
        // SKUs, the lipstick and the lip gloss.
        val tree = GetSkuTreeCacheRequest(status, "lipstick", null, null).query().blockingGet()
        assertEquals(setOf("sku-lipstick-01", "sku-lipgloss-01"), tree.skus.map { it.guid }.toSet())
    }

    @Test
    fun anAnswerTheServerRefusesFailsAndKeepsTheLastStatus() {
        // This is the cached status as text, taken before the server is made to answer with a key
        // the SDK refuses.
        val kept = GetStatusCacheRequest().query().blockingGet().skuStatusArray.toString()
        val serverJson = TestBackend.catalogDir.resolve("server.json").toFile()
        val accepted = serverJson.readText()
        // Changing the key in the server's configuration turns its next answer into one the SDK
        // rejects.
        serverJson.writeText(accepted.replace("sdk-test-key-0001", "another-key"))
        // Only StatusErrorException counts as the expected failure. A normal return reaches the
        // AssertionError, and any other exception propagates and fails the test.
        try {
            GetStatusCacheRequest().query().blockingGet()
            throw AssertionError("a refused answer was accepted")
        } catch (expected: NetworkManager.StatusErrorException) {
        } finally {
            // The configuration is restored whether or not the request failed, before the cache is
            // checked below.
            serverJson.writeText(accepted)
        }
        // The refused answer must not have replaced the status stored by the earlier successful
        // read.
        assertEquals(kept, CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.cached.skuStatusArray.toString())
    }

    @Test
    fun skuMetadataComesBackInRequestOrderWithUnknownGuidsNotFound() {
        // One known and one unknown guid. The answer keeps request order and still has an entry
        // for the unknown guid.
        val skus = NetworkCache.SkuRequest(listOf("sku-lipstick-01", "sku-nowhere"), null, false).build().blockingGet().skus

        assertEquals(listOf("sku-lipstick-01", "sku-nowhere"), skus.map { it.guid })
        val lipstick = skus[0]
        assertEquals("lipstick", lipstick.type)
        assertEquals(listOf("lipstick-red-01", "lipstick-nude-02"), lipstick.items.map { it.guid })
        assertTrue(lipstick.contentZipUrl.startsWith(TestBackend.content.baseUrl()))
        // The md5 must be exactly 32 lowercase hex characters, the text form of an MD5 digest.
        assertTrue(Regex("[0-9a-f]{32}").matches(lipstick.contentZipMd5))
        assertEquals(SkuMetadata.StatusCode.NOT_FOUND, skus[1].statusCode)
    }

    @Test
    fun skuSetIdsAndSetsComeBackParsed() {
        val ids = SkuSetIdListQuery().query().blockingGet().items.map { it.skuSetId }
        assertEquals(listOf("skuset-lips-01"), ids)

        // skuset-nowhere is added to the known ids, yet only one set comes back. Unknown set ids
        // are left out, unlike unknown SKU guids above, which come back marked NOT_FOUND.
        val sets = GetSkuSetCacheRequest(ids + "skuset-nowhere").query().blockingGet().skuSets
        assertEquals(1, sets.size)
        // formatVersion is parsed as a float, and 2.0f must match exactly.
        assertEquals(2.0f, sets[0].formatVersion)
        assertEquals(setOf("sku-lipstick-01", "sku-lipgloss-01", "sku-lipliner-01"), sets[0].skus.map { it.skuGuid }.toSet())

        // SkuSetListQuery returns the set with its item guids and supported patterns, while the
        // request above gave only SKU guids.
        val full = SkuSetListQuery(ids).query().blockingGet().skuSets.single()
        assertEquals(setOf("lipstick-red-01", "lipgloss-pink-01", "lipliner-rose-01"), full.skuItems.map { it.itemGuid }.toSet())
        assertEquals("pattern-lipstick-full-01", full.supportedPatterns.single().patternGuid)
    }

    @Test
    fun lookStatusListAndMetadataComeBackParsed() {
        assertTrue(GetLookListStatusRequest().query().blockingGet().lastModified > 0)
        assertEquals(setOf("look-natural-01", "look-evening-01"),
            GetLookListRequest().query().blockingGet().looks.map { it.guid }.toSet())

        val looks = GetLookMetadataRequest(listOf("look-evening-01", "look-nowhere")).query().blockingGet()
        assertEquals("look-evening-01", looks[0].guid)
        // The download URL is the server's base URL followed by the look download path and the
        // look's guid with .zip.
        assertEquals(TestBackend.content.baseUrl() + "/service/sdk/download/look/look-evening-01.zip", looks[0].downloadUrl)
        assertTrue(Regex("[0-9a-f]{32}").matches(looks[0].md5))
        // The unknown look still comes second, in request order, with a status of 1.
        assertEquals(1, looks[1].status)
        // The look's answer is kept: the download's query is answered from it.
        assertEquals(looks[0].md5, LookMetadataQuery(listOf("look-evening-01")).fromCache().blockingGet().single().md5)
    }

    @Test
    fun templatesByGuidComeBackParsedWithTheirImagesDownloaded() {
        // The arguments are the template guids, the SKU guid, a priority and a session. The cast
        // only gives the null session its type.
        val result = IdSystemDataHelper.download(setOf("pattern-blush-apple-01"), "sku-blush-01",
            NetworkTaskManager.TaskPriority.NORMAL, null as DownloadSession?).blockingGet()

        assertEquals(listOf("pattern-blush-apple-01"), result.patterns.map { it.attr_guid })
        // At least one resource must come back, and every resource path must name a non-empty file
        // on disk.
        assertTrue(result.resourceMap.values.isNotEmpty() && result.resourceMap.values.all { File(it).length() > 0 })
        try {
            // An unknown template id must fail with IdSystemDataNotFoundException. Any other
            // exception propagates and fails the test.
            IdSystemDataHelper.download(setOf("pattern-nowhere"), "x", NetworkTaskManager.TaskPriority.NORMAL,
                null as DownloadSession?).blockingGet()
            throw AssertionError("an unknown template id was accepted")
        } catch (expected: NetworkManager.IdSystemDataNotFoundException) {
        }
    }

    @Test
    fun productMappingComesBackParsed() {
        // Products are keyed by SKU guid, so the next assertion checks exactly which SKUs the
        // lipstick mapping lists.
        val products = ProductMappingQuery("lipstick").execute().blockingGet().products.associateBy { it.skuGUID }

        assertEquals(setOf("sku-lipstick-01", "sku-lipgloss-01"), products.keys)
        // The shade ids are compared in order and match the item guids of sku-lipstick-01 checked
        // in the SKU metadata test.
        assertEquals(listOf("lipstick-red-01", "lipstick-nude-02"), products.getValue("sku-lipstick-01").items.map { it.shadetId })
    }
}
