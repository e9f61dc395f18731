/*
 * Exercises PhotoEditor on one flat grey 64×64 photo, with a fresh editor in each test created
 * after TestSdk.init and released before TestSdk.release. Each apply path runs face detection
 * first. Apply calls then report a bitmap or an ErrorCode through an AtomicReference that
 * TestSdk.await waits on. The tests compare pixels inside the face at (32, 32) and outside it at
 * (2, 2) and (60, 32) with the grey. They cover setFace, getProductIDs, product mapping with
 * renamed ids, clearing effects back to the photo, looks, failures on missing content, and the end
 * of the editing session on release.
 */
package com.renvivel.mcsdk

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.TestSdk.await
import com.torletro.youcammakeup.kernelctrl.EditorSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

/**
 * PhotoEditor as the app's MagicImageFragment drives it, through the stand-in engine: it finds one
 * face in the middle quarter of the photo and blends the effect colours into that face.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoEditorTest {

    private val gray = Color.rgb(128, 128, 128)
    /**
     * The source photo is shared by every call in a test, so results are checked against it and it
     * must stay unchanged.
     */
    private val photo = Bitmap.createBitmap(IntArray(64 * 64) { gray }, 64, 64, Bitmap.Config.ARGB_8888)
    private lateinit var editor: PhotoEditor

    @Before
    fun init() {
        TestSdk.init()
        editor = PhotoEditor.create()
    }

    @After
    fun release() {
        // The editor is released before the SDK it belongs to.
        editor.release()
        TestSdk.release()
    }

    /**
     * A failure stores an ErrorCode, which makes the cast fail and so fails the test.
     */
    private fun detectFace(): List<FaceData> {
        val result = AtomicReference<Any>()
        editor.detectFace(photo, object : PhotoEditor.DetectFaceCallback {
            override fun onSuccess(faceDatas: List<FaceData>) = result.set(faceDatas)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        @Suppress("UNCHECKED_CAST")
        return await(result) as List<FaceData>
    }

    /** Runs an apply call and returns its bitmap or its error code. */
    private fun apply(call: (PhotoEditor.ApplyCallback) -> Unit): Any {
        val result = AtomicReference<Any>()
        call(object : PhotoEditor.ApplyCallback {
            // Progress reports are ignored; only the final bitmap or error is kept.
            override fun progress(progress: Double) {}
            override fun onSuccess(bitmap: Bitmap) = result.set(bitmap)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        return await(result)
    }

    /**
     * Downloads the SKU, detects the face, then applies the red item, since an apply needs both.
     */
    private fun applyRedLipstick(): Bitmap {
        TestSdk.downloadSkus("sku-lipstick-01")
        detectFace()
        return apply { editor.applySkuGuid("sku-lipstick-01", "lipstick-red-01", it) } as Bitmap
    }

    /**
     * Compares all 4096 pixels and names the first mismatch by its coordinates.
     */
    private fun assertSameAsPhoto(bitmap: Bitmap) {
        for (y in 0 until 64) for (x in 0 until 64) assertEquals("($x,$y)", gray, bitmap.getPixel(x, y))
    }

    @Test
    fun detectFaceFindsOneFaceInTheMiddleOfThePhoto() {
        val faces = detectFace()

        assertEquals(1, faces.size)
        // The middle quarter of a 64-pixel side spans 16 to 48, so the face is 32 × 32, half the
        // width and height.
        assertEquals(Rect(16, 16, 48, 48), faces[0].faceRect)
    }

    @Test
    fun setFaceAcceptsOnlyAFaceOfThisPhoto() {
        val face = detectFace()[0]
        // A second editor has not detected a face on this photo.
        val other = PhotoEditor.create()

        assertTrue(editor.setFace(face))
        // The face from one editor is refused by the other.
        assertFalse(other.setFace(face))
        other.release()
    }

    @Test
    fun applySkuGuidBlendsTheSkuColourIntoTheFaceOnly() {
        val result = applyRedLipstick()

        val centre = result.getPixel(32, 32)
        // Red rises above 128 while green and blue fall below it, the grey of the photo.
        assertTrue(Color.red(centre) > 128 && Color.green(centre) < 128 && Color.blue(centre) < 128)
        assertEquals(gray, result.getPixel(2, 2))
        // (60, 32) lies right of the face's edge at 48, so it stays grey.
        assertEquals(gray, result.getPixel(60, 32))
        // The source photo is left unchanged; the result is a separate bitmap.
        assertEquals(gray, photo.getPixel(32, 32))
    }

    /** getProductIDs' answer, as "type skuGuid skuItemGuid". */
    private fun productIds(): List<String> {
        val result = AtomicReference<Any>()
        editor.getProductIDs(object : PhotoEditor.ProductIDCallback {
            override fun onSuccess(productIDs: List<ProductID>) = result.set(productIDs)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        // Each ProductID is turned into "type skuGuid skuItemGuid"; an ErrorCode answer fails the
        // cast.
        return (await(result) as List<*>).map { (it as ProductID).let { id -> "${id.type} ${id.skuGuid} ${id.skuItemGuid}" } }
    }

    @Test
    fun getProductIdsNamesTheAppliedSkuItem() {
        applyRedLipstick()

        assertEquals(listOf("LIPSTICK sku-lipstick-01 lipstick-red-01"), productIds())
    }

    @Test
    fun withProductMappingTheListedProductAndShadeIdsApplyAndComeBack() {
        val sku = TestBackend.catalogDir.resolve("skus/sku-lipstick-01/sku.json").toFile()
        // The served sku.json is rewritten, so its product and shade ids differ from the guids.
        sku.writeText(sku.readText().replace("\"productId\": \"sku-lipstick-01\"", "\"productId\": \"P-100\"")
            .replace("\"shadeId\": \"lipstick-red-01\"", "\"shadeId\": \"S-101\""))
        TestSdk.downloadSkus("sku-lipstick-01")
        // Mapping mode is turned on and the mapping fetched before the SKU is listed.
        MakeupLib.setMappingMode(true)
        val updated = AtomicReference<Any>()
        MakeupLib.updateMappingFromServer(object : MakeupLib.EnableMappingModeCallback {
            override fun onSuccess() = updated.set("ok")
            override fun onFailure(errorCode: ErrorCode) = updated.set(errorCode)
        })
        assertEquals("ok", await(updated))
        // The EDIT listing for lipstick shows the SKU under its mapped id P-100.
        val lipstick = TestSdk.listByEffect(MakeupLib.getSkuHandler()!!, MakeupEffect.LIPSTICK, SkuHandler.Type.EDIT)
            .single { it.guid == "P-100" }
        detectFace()

        // The apply call uses the mapped ids, not the original guids.
        val result = apply { editor.applySkuGuid(lipstick.guid, lipstick.items.single { it.guid == "S-101" }.guid, it) } as Bitmap

        val centre = result.getPixel(32, 32)
        // The red colour still reaches the face, so the mapped ids find the same item.
        assertTrue(Color.red(centre) > 128 && Color.green(centre) < 128 && Color.blue(centre) < 128)
        // getProductIDs answers with the mapped ids.
        assertEquals(listOf("LIPSTICK P-100 S-101"), productIds())
    }

    @Test
    fun clearEffectReturnsThePhoto() {
        applyRedLipstick()

        // With its only effect cleared, every pixel equals the grey of the photo.
        assertSameAsPhoto(apply { editor.clearEffect(MakeupEffect.LIPSTICK, it) } as Bitmap)
    }

    @Test
    fun clearAllEffectsReturnsThePhoto() {
        TestSdk.downloadSkus("sku-blush-01")
        applyRedLipstick()
        // Two effects are stacked, so clearAllEffects has to remove both.
        assertTrue(apply { editor.applySkuGuid("sku-blush-01", "blush-coral-01", it) } is Bitmap)

        assertSameAsPhoto(apply { editor.clearAllEffects(it) } as Bitmap)
    }

    @Test
    fun applyLookGuidAppliesADownloadedLookAndGetProductIdsNamesItsItems() {
        TestSdk.downloadLooks("look-evening-01")
        detectFace()

        val result = apply { editor.applyLookGuid("look-evening-01", it) } as Bitmap

        // The centre changes while the corner stays grey.
        assertNotEquals(gray, result.getPixel(32, 32))
        assertEquals(gray, result.getPixel(2, 2))
        // Only the item guid after the last space is compared, regardless of order.
        assertEquals(setOf("eyeshadow-bronze-01", "eyeliner-black-01", "eyelash-volume-01", "lipliner-rose-01", "lipstick-red-01"),
            productIds().map { it.substringAfterLast(' ') }.toSet())
    }

    @Test
    fun applyingAnUnknownSkuOrALookNotDownloadedFails() {
        // Syncs without downloading, so the look is known but not on the device and the SKU guid
        // is unknown.
        TestSdk.sync()
        detectFace()

        assertTrue(apply { editor.applySkuGuid("sku-unknown-99", "item-unknown-99", it) } is ErrorCode)
        assertTrue(apply { editor.applyLookGuid("look-natural-01", it) } is ErrorCode)
    }

    @Test
    fun releaseEndsTheEditingSession() {
        detectFace()
        // Face detection opens an editing session.
        assertTrue(EditorSession.getInstance().session != null)

        // The editor is released here and again in the teardown.
        editor.release()

        // The session may end after release returns, so it is polled every 20 ms for up to 10
        // seconds.
        val end = System.currentTimeMillis() + 10_000
        while (EditorSession.getInstance().session != null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(null, EditorSession.getInstance().session)
    }
}
