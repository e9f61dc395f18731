/*
 * Drives a MakeupCam over a CameraView through a full lifecycle in each test. open brings it to
 * resumed and reports a 64×48 camera from a worker thread, and close walks it back down and
 * releases the SDK. Frames go in through sendCameraBuffer on a worker thread and come out as the
 * view's previewBitmap. Tests compare pixels at the centre (32, 24), inside the face, with those
 * at (2, 2), outside it. Callbacks report into AtomicReferences that TestSdk.await or idleUntil
 * wait on.
 */
package com.renvivel.mcsdk

import android.graphics.Bitmap
import android.graphics.Color
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.TestSdk.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/**
 * MakeupCam as the app's MagicCameraFragment drives it: lifecycle calls on the main thread, the
 * camera's calls (onCameraOpened, sendCameraBuffer, takePicture) on a worker thread. The stand-in
 * engine finds one face in the middle quarter of each frame and blends the effects into it.
 */
@RunWith(RobolectricTestRunner::class)
class MakeupCamTest {

    private val width = 64
    private val height = 48
    /** A flat grey NV21 frame. */
    private val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
    private lateinit var cameraView: CameraView
    private lateinit var cam: MakeupCam

    /**
     * Lifecycle calls come in the order the camera host makes them, all on the test's main thread,
     * before the camera is reported open.
     */
    @Before
    fun open() {
        TestSdk.init()
        cameraView = CameraView(RuntimeEnvironment.getApplication())
        cam = MakeupCam.create(cameraView)
        cam.onCreated()
        cam.onStarted()
        cam.onResumed()
        // The camera's own call goes through the local onWorker, as the class comment says the
        // camera thread does.
        onWorker { cam.onCameraOpened(true, 270, width, height) }
    }

    @After
    fun close() {
        // Teardown reverses open, and the SDK is released only after the camera is destroyed.
        cam.onPaused()
        cam.onStopped()
        cam.onDestroyed()
        TestSdk.release()
    }

    /**
     * Runs the block on a new thread, waits for it, and rethrows any failure on the test thread so
     * an error inside it fails the test.
     */
    private fun onWorker(block: () -> Unit) {
        var failure: Throwable? = null
        val thread = Thread { try { block() } catch (t: Throwable) { failure = t } }
        thread.start()
        thread.join()
        failure?.let { throw it }
    }

    /** Sends one camera frame and returns what the view shows. */
    private fun sendFrame(): Bitmap {
        // copyOf hands the engine its own buffer, so later changes to frame, as in the pause test,
        // do not touch frames already sent.
        onWorker { cam.sendCameraBuffer(CameraFrame(frame.copyOf(), width, height, false)) }
        // The view is read right after the worker joins, with no wait, so the frame is expected on
        // screen by then.
        return cameraView.previewBitmap!!
    }

    /**
     * Returns "ok" on success or the ErrorCode on failure, after waiting with await.
     */
    private fun call(block: (MakeupCam.Callback) -> Unit): Any {
        val result = AtomicReference<Any>()
        block(object : MakeupCam.Callback {
            override fun onSuccess() = result.set("ok")
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        return await(result)
    }

    private fun applyRedLipstick() {
        // The SKU must be downloaded before it can be applied.
        TestSdk.downloadSkus("sku-lipstick-01")
        assertEquals("ok", call { cam.applySkuGuid("sku-lipstick-01", "lipstick-red-01", it) })
    }

    /**
     * Red counts only when the red channel beats green by more than 40.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > Color.green(pixel) + 40

    @Test
    fun framesSentAfterOnCameraOpenedAreShownWithTheAppliedSku() {
        val plain = sendFrame()
        assertEquals(width, plain.width)
        // The plain frame is flat, so the corner and the centre match.
        assertEquals(plain.getPixel(2, 2), plain.getPixel(32, 24))

        applyRedLipstick()
        val made = sendFrame()

        assertTrue(isRed(made.getPixel(32, 24)))
        // The corner is unchanged, so the effect stays within the face.
        assertEquals(plain.getPixel(2, 2), made.getPixel(2, 2))
    }

    @Test
    fun pausedCameraProcessesNoFramesUntilResumed() {
        val first = sendFrame()
        cam.onPaused()
        // Fills only the luma plane, the first width × height bytes, with 200, making any
        // processed frame brighter than the first.
        frame.fill(200.toByte(), 0, width * height)

        // While paused, the view still shows the first frame.
        assertEquals(first.getPixel(2, 2), sendFrame().getPixel(2, 2))
        cam.onResumed()
        // After resuming, the brighter frame appears.
        assertNotEquals(first.getPixel(2, 2), sendFrame().getPixel(2, 2))
    }

    @Test
    fun clearEffectRemovesTheSkuFromTheFrames() {
        val plain = sendFrame()
        applyRedLipstick()

        // clearEffect is called from a worker thread, and its result is awaited on the test
        // thread.
        assertEquals("ok", call { callback -> onWorker { cam.clearEffect(MakeupEffect.LIPSTICK, callback) } })

        // With the lipstick cleared, the centre matches the plain frame again.
        assertEquals(plain.getPixel(32, 24), sendFrame().getPixel(32, 24))
    }

    @Test
    fun applyLookGuidAppliesADownloadedLookAndGetProductIdsNamesItsEffects() {
        TestSdk.downloadLooks("look-evening-01")

        assertEquals("ok", call { cam.applyLookGuid("look-evening-01", it) })

        val made = sendFrame()
        assertNotEquals(made.getPixel(2, 2), made.getPixel(32, 24))
        // The evening look sets five effects, each named by type, SKU guid and item guid.
        assertEquals(setOf("EYE_SHADOW sku-eyeshadow-01 eyeshadow-bronze-01", "EYELINER sku-eyeliner-01 eyeliner-black-01",
            "MASCARA sku-eyelashes-01 eyelash-volume-01", "LIP_LINER sku-lipliner-01 lipliner-rose-01", "LIPSTICK sku-lipstick-01 lipstick-red-01"),
            productIds().toSet())
    }

    /** getProductIDs' answer, within 10 s, as "type skuGuid skuItemGuid". */
    private fun productIds(): List<String> {
        val ids = AtomicReference<Any>()
        cam.getProductIDs(object : MakeupCam.ProductIDCallback {
            override fun onSuccess(currentProductIds: List<ProductID>) = ids.set(currentProductIds)
            override fun onFailure(errorCode: ErrorCode) = ids.set(errorCode)
        })
        // Polled with idleUntil rather than await; if no answer comes, the reference stays null
        // and the cast below throws.
        TestSdk.idleUntil(10) { ids.get() != null }
        // An ErrorCode answer also fails the cast, so only a list passes.
        return (ids.get() as List<*>).map { (it as ProductID).let { id -> "${id.type} ${id.skuGuid} ${id.skuItemGuid}" } }
    }

    @Test
    fun getProductIdsAnswersAfterSkuHandlerClearAllAndAPreviewModeSwitch() {
        applyRedLipstick()
        val cleared = AtomicReference<Any>()
        // SkuHandler.clearAll runs while the lipstick is applied, and the product IDs must still
        // come back.
        MakeupLib.getSkuHandler()!!.clearAll { cleared.set("cleared") }
        await(cleared)

        assertEquals(listOf("LIPSTICK sku-lipstick-01 lipstick-red-01"), productIds())
        val switched = AtomicReference<Any>()
        // Switching preview mode must not stop getProductIDs from answering.
        MakeupLib.setPreviewMode(true) { switched.set("switched") }
        await(switched)
        assertEquals(listOf("LIPSTICK sku-lipstick-01 lipstick-red-01"), productIds())
    }

    @Test
    fun takePictureReturnsTheCurrentFrameWithTheEffects() {
        applyRedLipstick()
        // One frame is sent first, so there is a current frame to capture.
        sendFrame()
        val result = AtomicReference<Any>()

        // takePicture is a camera call, so it goes on a worker, and its result may arrive later,
        // hence the await below.
        onWorker {
            cam.takePicture(true, true, false, false, object : MakeupCam.PictureCallback {
                override fun onPictureTaken(thumbnail: Bitmap?, original: Bitmap) = result.set(original)
                override fun onFailure(throwable: Throwable) = result.set(throwable)
            })
        }

        val picture = await(result) as Bitmap
        // The picture keeps the camera's 64×48 size.
        assertEquals(width, picture.width)
        assertEquals(height, picture.height)
        assertTrue(isRed(picture.getPixel(32, 24)))
        // The corner is not red, so the captured effect stays within the face.
        assertTrue(!isRed(picture.getPixel(2, 2)))
    }

    @Test
    fun applyingAnUnknownSkuOrALookNotDownloadedFails() {
        // Syncs without downloading, so the look is known but not on the device and the SKU guid
        // is unknown.
        TestSdk.sync()

        assertTrue(call { cam.applySkuGuid("sku-unknown-99", "item-unknown-99", it) } is ErrorCode)
        assertTrue(call { cam.applyLookGuid("look-natural-01", it) } is ErrorCode)
    }
}
