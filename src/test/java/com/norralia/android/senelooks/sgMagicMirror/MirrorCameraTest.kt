/*
 * Runs the magic mirror in camera mode under Robolectric with one shadow front camera. It fires
 * the camera view's surface callbacks by hand, then reads the camera the fragment's handler opened
 * through reflection. Grey NV21 frames go through the camera's preview callback on that handler's
 * thread. The test checks that the preview bitmap first reproduces the grey and then changes once
 * a LipSense product is tapped. Taking a picture must start ImageTakenActivity with that product
 * and leave a picture matching the preview.
 */
package com.norralia.android.senelooks.sgMagicMirror

import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.imageTaken.ImageTakenActivity
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.sgMagicMirror.magicCamera.MagicCameraFragment
import com.norralia.android.senelooks.utilities.Util
import com.renvivel.mcsdk.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** Camera mode: preview frames reach MakeupCam, a product applies to them, and a picture opens ImageTaken. */
@RunWith(RobolectricTestRunner::class)
class MirrorCameraTest {

    @Test
    fun framesReachMakeupCamAProductAppliesAndTakePictureOpensImageTaken() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // Registers camera index 0 as front-facing, with orientation 270, in the shadow camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        Mirror.loadCatalogue()
        Mirror.initSdk()
        val activity = Mirror.open(cameraMode = true, category = "LipSense\u00AE").get()

        // The system creates the preview surface; the fragment's camera thread opens the front camera on it.
        val cameraView = activity.findViewById<CameraView>(R.id.cameraSurfaceView)
        val holder = shadowOf(cameraView as SurfaceView).fakeSurfaceHolder
        // toList copies the callback list, so callbacks added or removed inside surfaceCreated do
        // not disturb the loop; 720 by 1280 is the size passed to surfaceChanged.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, 0, 720, 1280) }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.rootFragmentContainer) as MagicCameraFragment
        // Both private fields, cameraHandler and CameraHandler.camera, are read by name through
        // reflection, so renaming either breaks this test at run time, not at compile time.
        val handler = MagicCameraFragment::class.java.getDeclaredField("cameraHandler").apply { isAccessible = true }.get(fragment)
        val cameraField = MagicCameraFragment.CameraHandler::class.java.getDeclaredField("camera").apply { isAccessible = true }
        // The field is set on another thread, so the test polls until it holds a camera.
        TestSdk.idleUntil { cameraField.get(handler) != null }
        val camera = cameraField.get(handler) as Camera
        // The frame size follows from this: a 640 by 480 preview gives 640*480*3/2 = 460800 bytes,
        // a full-size Y plane plus the interleaved chroma at a quarter of that size.
        val size = camera.parameters.previewSize

        // Grey NV21 frames, delivered on the camera's thread through the preview callback the fragment set on it.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // Posts one preview callback to the camera handler and blocks on the latch until it has
        // run, so each frame is delivered in order before the test goes on; the handler's looper
        // must be running its queue.
        fun push() {
            val delivered = java.util.concurrent.CountDownLatch(1)
            (handler as android.os.Handler).post { shadowOf(camera).invokePreviewCallback(frame); delivered.countDown() }
            delivered.await()
        }
        push()
        TestSdk.idleUntil { cameraView.previewBitmap != null }
        // Every byte is 128, so luma 128 with neutral chroma converts to mid grey, read at the
        // bitmap's centre.
        val grey = cameraView.previewBitmap!!.let { it.getPixel(it.width / 2, it.height / 2) }
        assertEquals(Color.rgb(128, 128, 128), grey)

        // The preselected LipSense panel: its first product applies to the following frames.
        val products = Mirror.cells(activity.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories))
        // Cell 1 is the first product swatch, which is why the expected product below is container
        // 0.
        products[1].findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).performClick()
        // Each poll pushes a fresh frame, because the product only applies to frames that follow
        // the tap; polling stops when the centre pixel is no longer grey.
        TestSdk.idleUntil { push(); cameraView.previewBitmap!!.let { it.getPixel(it.width / 2, it.height / 2) } != grey }
        val applied = SeneCatalog.makeupCategories.first { it.categoryType == "LipSense" }.subCategories[0].categorySkuItemContainers[0]

        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnTakePicture).performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // returns it.
        TestSdk.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ImageTakenActivity::class.java.name, started.component!!.className)
        // The untyped getParcelableArrayListExtra is deprecated on newer API levels, hence the
        // suppression.
        @Suppress("DEPRECATION") val looks = started.getParcelableArrayListExtra<LookDetail>("applied_looks")!!
        // Exactly one applied look is expected, carrying the tapped product.
        assertEquals(listOf(applied.product), looks.map { it.product })
        val picture = Util.imagesTaken!!
        // The stored picture must have the same size and pixels as the current preview bitmap.
        assertTrue(picture.sameAs(cameraView.previewBitmap))
        assertNotEquals(grey, picture.getPixel(picture.width / 2, picture.height / 2))
        // The corner stays grey, so the product did not recolour the whole frame.
        assertEquals(grey, picture.getPixel(0, 0))
    }
}
