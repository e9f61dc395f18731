/*
 * Runs a live makeup camera screen: it inflates a CameraView, binds a MakeupCam to it and forwards
 * each fragment lifecycle event to that MakeupCam. Camera hardware work runs on a dedicated
 * HandlerThread through CameraHandler. Surface callbacks post START_CAMERA, START_PREVIEW and
 * STOP_CAMERA messages, so opening, previewing and releasing happen in queue order on that one
 * thread. Each preview frame passes through CameraPreviewCallback into MakeupCam.sendCameraBuffer.
 * The public methods apply or clear effects and looks and take pictures, returning results through
 * productIdsRetrievedCallback and pictureTakenCallback, which callers must assign first.
 */
package com.norralia.android.senelooks.sgMagicMirror.magicCamera

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.renvivel.mcsdk.CameraFrame
import com.renvivel.mcsdk.CameraView
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupCam
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.ProductID
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.sgMagicMirror.ProductIdsRetrievedCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.displayErrorMessage

import java.io.ByteArrayOutputStream
import java.io.IOException

class MagicCameraFragment : Fragment() {
    val TAG = MagicCameraFragment::class.java.simpleName

    /**
     * Stays null until onCreateView runs; every lifecycle forward uses a safe call, so events
     * before creation do nothing.
     */
    private var makeupCam:MakeupCam? = null
    private var cameraHandler:CameraHandler? = null
    /**
     * Both ids are resolved when the fragment is constructed, and fall back to 0 when no camera
     * has the requested facing.
     */
    private val FRONT_CAMERA_ID = getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
    private val BACK_CAMERA_ID = getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)

    lateinit var fragmentView : View
    lateinit var cameraView : CameraView
    /**
     * Lateinit: it must be assigned before a look's product IDs come back, or the access throws.
     */
    lateinit var productIdsRetrievedCallback : ProductIdsRetrievedCallback
    /**
     * Lateinit: it must be assigned before a taken picture is delivered, or the access throws.
     */
    lateinit var pictureTakenCallback : PictureTakenCallback

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_magic_camera, container, false)

        cameraView = fragmentView.findViewById<CameraView>(R.id.cameraSurfaceView)
        // The MakeupCam must exist before CameraHandler is built, because the handler takes a
        // non-null instance.
        makeupCam = MakeupCam.create(cameraView)
        makeupCam?.onCreated()

        cameraHandler = CameraHandler(makeupCam!!, checkCameraHardware(), createLooper())

        // Registering this callback is what starts the camera: surface creation posts START_CAMERA
        // with the front camera id.
        cameraView.holder?.addCallback(SurfaceHolderCallback(cameraHandler!!, FRONT_CAMERA_ID))

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // STOP_CAMERA is queued before quitSafely, and quitSafely still runs messages already
        // queued, so the camera is released before the thread's loop ends.
        cameraHandler?.sendEmptyMessage(CameraHandler.STOP_CAMERA)
        cameraHandler?.looper?.quitSafely()
    }

    override fun onStart() {
        super.onStart()
        makeupCam?.onStarted()
    }

    override fun onResume() {
        super.onResume()
        makeupCam?.onResumed()
    }

    override fun onPause() {
        super.onPause()
        makeupCam?.onPaused()
    }

    override fun onStop() {
        super.onStop()
        makeupCam?.onStopped()
    }

    override fun onDestroy() {
        super.onDestroy()
        makeupCam?.onDestroyed()
    }

    /**
     * Applies one SKU item by its SKU guid and item guid. Success is only logged, while failure
     * also shows the error name to the user through the fragment's context.
     */
    fun applyEffect(skuItemInfo: SkuItemInfo) {
        makeupCam?.applySkuGuid(skuItemInfo.skuGuid, skuItemInfo.guid, object : MakeupCam.Callback {
            override fun onSuccess() {
                Log.d(TAG, "[setupSkuItemList] [item click] onSuccess skuGuid=" + skuItemInfo.skuGuid + ", itemGuid=" + skuItemInfo.guid)
            }
            override fun onFailure(error: ErrorCode) {
                Util.displayErrorMessage(context!!, "Failed to apply effect:\n ${error!!.name}")
                Log.d(TAG, "[setupSkuItemList] [item click] onFailure skuGuid=" + skuItemInfo.skuGuid + ", itemGuid=" + skuItemInfo.guid + ", error=" + error)
            }
        })
    }

    fun clearAppliedEffect(effect : MakeupEffect) {
        // Runs the clear on a new thread so the caller is not blocked. Both outcomes are only
        // logged.
        Thread(Runnable {
            makeupCam?.clearEffect(effect, object : MakeupCam.Callback {
                override fun onSuccess() {
                    Log.d(TAG, "[setupSkuItemList] [clear item click] onSuccess effect=$effect")
                }
                override fun onFailure(errorCode: ErrorCode) {
                    Log.d(TAG, "[setupSkuItemList] [clear item click] onFailure effect=" + effect +
                            ", errorCode=" + errorCode)
                }
            })
        }).start()
    }

    /**
     * Clears every effect on a new thread and reports no result.
     */
    fun clearAppliedEffects() {
        Thread(Runnable {
            makeupCam?.clearAllEffects()
        }).start()
    }

    /**
     * Applies a look by guid, and on success asks MakeupCam which products it used. Duplicate
     * skuItemGuid values are dropped, keeping first-seen order, so guids A, B, A become A, B. A
     * null list delivers nothing, and errors from either step are only logged.
     */
    fun applyLook(lookInfo: LookInfo) {
        makeupCam?.applyLookGuid(lookInfo.guid, object : MakeupCam.Callback {
            override fun onSuccess() {
                Log.d(TAG, "[applyLookGuid] onSuccess")

                makeupCam?.getProductIDs(object :  MakeupCam.ProductIDCallback{
                    override fun onFailure(errorCode: ErrorCode) {
                        Log.e(TAG, "[getProductIDs] onFailure, errorCode=$errorCode")
                    }

                    override fun onSuccess(productIDs: MutableList<ProductID>?) {
                        productIDs?.let {
                            val productIds = mutableListOf<String>()

                            it.forEach { productId ->
                                if (!productIds.contains(productId.skuItemGuid)) {
                                    val skuItemGuid = productId.skuItemGuid
                                    productIds.add(skuItemGuid)
                                }
                            }
                            // Delivery is posted to the main thread so the listener runs there,
                            // whichever thread the SDK callback arrived on.
                            activity!!.runOnUiThread {
                                productIdsRetrievedCallback.onRetrieved(productIds)
                            }

                        }
                    }
                })
            }

            override fun onFailure(errorCode: ErrorCode) {
                Util.displayErrorMessage(context!!, "Failed to apply look:\n ${errorCode!!.name}")
                Log.e(TAG, "[applyLookGuid] onFailure, errorCode=$errorCode")
            }
        })
    }

    /**
     * Captures on a new thread with the four flags passed unchanged. The result bitmap is encoded
     * as PNG, a lossless format where the quality value has no effect. The bytes are then handed,
     * with the caller's appliedLooks, to pictureTakenCallback. A failure is only logged.
     */
    fun takePicture(appliedLooks : ArrayList<LookDetail>) {
        Thread(Runnable {
            makeupCam?.takePicture(true, true, false, false, object : MakeupCam.PictureCallback {
                override fun onPictureTaken(originalPicture: Bitmap?, resultPicture: Bitmap) {
                    Log.d(TAG, "[takePicture] onPictureTaken")
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    resultPicture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    val byteArray = byteArrayOutputStream.toByteArray()
                    // Recycled after its bytes are copied out, so the bitmap must not be used
                    // after this point.
                    resultPicture.recycle()

                    pictureTakenCallback.onPictureTaken(byteArray, appliedLooks)
                }
                override fun onFailure(t: Throwable) {
                    Log.d(TAG, "[takePicture] onFailure error=" + t)
                }
            })
        }).start()
    }

    /**
     * Scans ids 0 through n-1 and returns the first whose facing matches, or 0 when none match or
     * the device reports no cameras.
     */
    private fun getCameraId(facing:Int): Int {
        val info = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        for (id in 0 until numberOfCameras) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) {
                return id
            }
        }
        return 0
    }

    private fun checkCameraHardware(): Boolean {
        // Needs an attached context; it is called only from onCreateView.
        return context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the returned looper is
     * ready for a Handler.
     */
    private fun createLooper(): Looper {
        val handlerThread = HandlerThread("CameraHandlerThread")
        handlerThread.start()
        return handlerThread.looper
    }

    /**
     * Captures the preview size once at construction, and flags only the first frame it forwards
     * as the first frame.
     */
    private class CameraPreviewCallback(previewSize: Camera.Size, private val makeupCam: MakeupCam) : Camera.PreviewCallback {
        private var previewWidth:Int = 0
        private var previewHeight:Int = 0
        private var isFirstFrame = false

        init {
            previewWidth = previewSize.width
            previewHeight = previewSize.height
            isFirstFrame = true
        }

        override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
            // Null buffers are skipped and do not clear the first-frame flag.
            if (data == null) {
                return
            }
            val cameraFrame = CameraFrame(data, previewWidth, previewHeight, isFirstFrame)
            makeupCam.sendCameraBuffer(cameraFrame)
            isFirstFrame = false
        }

    }

    /**
     * Serializes all camera calls on the looper it is given, and camera and surfaceTexture are
     * touched only from handleMessage. Message codes other than the three constants are ignored.
     */
    class CameraHandler(private val makeupCam: MakeupCam, private val cameraAvailable:Boolean, looper: Looper) : Handler(looper) {
        private val TAG = CameraHandler::class.java.simpleName
        private var camera:Camera? = null
        private var surfaceTexture:SurfaceTexture? = null
        private val autoFocusCallback = object : Camera.AutoFocusCallback {
            override fun onAutoFocus(success: Boolean, camera:Camera) {}
        }
        companion object {
            internal val START_CAMERA = 1
            internal val STOP_CAMERA = 2
            internal val START_PREVIEW = 3
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == START_CAMERA) {
                startCamera(msg.arg1)
            }
            else if (msg.what == STOP_CAMERA) {
                stopCamera()
            }
            else if (msg.what == START_PREVIEW) {
                startPreview()
            }
        }

        private fun startCamera(cameraId: Int) {
            // Without the camera feature nothing opens, so later START_PREVIEW and STOP_CAMERA
            // messages find camera null and do nothing.
            if (!cameraAvailable) {
                return
            }
            try {
                this.camera = Camera.open(cameraId)
            }
            catch (e: RuntimeException) {
                // On an open failure the error is logged and camera keeps its previous value.
                Log.e(TAG, "[startCamera] failed to open camera $cameraId", e)
                return
            }
            this.camera?.let {
                // Requests 1280x720 only if it is supported. The size is then read back, so the
                // preview callback and onCameraOpened get the size actually in use, such as
                // 640x480 when 720p is absent.
                tryToSetPreviewSize(it, 1280, 720)
                val previewSize = it.parameters.previewSize
                it.setPreviewCallback(CameraPreviewCallback(previewSize, makeupCam))
                surfaceTexture = SurfaceTexture(10)
                // Preview frames go to an offscreen SurfaceTexture, and MakeupCam receives them
                // through the preview callback set above.
                it.setPreviewTexture(surfaceTexture)

                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(cameraId, cameraInfo)
                val isFrontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                val rotationDegrees = cameraInfo.orientation
                // The sensor's mounting orientation is passed as the rotation, with the preview
                // size actually in use.
                makeupCam.onCameraOpened(isFrontFacing, rotationDegrees, previewSize.width, previewSize.height)
                makeupCam.setSkinSmoothStrength(0)

                it.setDisplayOrientation(90)
                tryToSetAutoFocus(it)
            }
        }

        /**
         * Stops the preview before releasing the texture and the camera, and ignores an
         * IOException from detaching the texture. Nulling camera makes a repeated STOP_CAMERA,
         * from both surfaceDestroyed and onDestroyView, do nothing.
         */
        private fun stopCamera() {
            this.camera?.let {
                it.stopPreview()
                surfaceTexture?.release()
                surfaceTexture = null
                try {
                    it.setPreviewTexture(null)
                }
                catch (e: IOException) {}
                it.setPreviewCallback(null)
                it.release()
                camera = null
            }
        }

        /**
         * Runs on every surfaceChanged. Auto-focus is requested only after the preview starts, and
         * any Throwable from either call is swallowed.
         */
        private fun startPreview() {
            this.camera?.let {
                try {
                    it.startPreview()
                    it.autoFocus(autoFocusCallback)
                }
                catch (t : Throwable) {}
            }
        }

        /**
         * Only an exact width and height match is applied, and the first match ends the search.
         */
        private fun tryToSetPreviewSize(camera:Camera, width:Int, height:Int) {
            val parameters = camera.getParameters()
            val supportedPreviewSizes = parameters.supportedPreviewSizes
            for (size in supportedPreviewSizes) {
                if (width == size.width && height == size.height) {
                    parameters.setPreviewSize(width, height)
                    camera.setParameters(parameters)
                    break
                }
            }
        }

        /**
         * Prefers FOCUS_MODE_AUTO, then FOCUS_MODE_CONTINUOUS_PICTURE. The parameters are written
         * back even when neither mode is supported.
         */
        private fun tryToSetAutoFocus(camera:Camera) {
            val parameters = camera.getParameters()
            val supportedFocusModes = parameters.supportedFocusModes
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                Log.d(TAG, "[tryToSetAutoFocus] set focus mode: Camera.Parameters.FOCUS_MODE_AUTO")
            }
            else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                Log.d(TAG, "[tryToSetAutoFocus] set focus mode: Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE")
            }
            else {
                Log.d(TAG, "[tryToSetAutoFocus] not supported.")
            }
            camera.setParameters(parameters)
        }

    }

    /**
     * Maps the surface lifecycle onto handler messages for one camera id fixed at construction.
     */
    private class SurfaceHolderCallback(private val cameraHandler: CameraHandler, private val cameraId: Int) : SurfaceHolder.Callback {

        override fun surfaceCreated(holder:SurfaceHolder) {
            // The camera id travels in arg1, which handleMessage passes to startCamera.
            val message = cameraHandler.obtainMessage(CameraHandler.START_CAMERA, cameraId, 0)
            message.sendToTarget()
        }

        override fun surfaceChanged(holder:SurfaceHolder, format:Int, width:Int, height:Int) {
            cameraHandler.sendEmptyMessage(CameraHandler.START_PREVIEW)
        }

        override fun surfaceDestroyed(holder:SurfaceHolder) {
            cameraHandler.sendEmptyMessage(CameraHandler.STOP_CAMERA)
        }
    }

    /**
     * Receives the PNG bytes of a captured picture along with the looks the caller passed to
     * takePicture.
     */
    interface PictureTakenCallback {
        fun onPictureTaken(byteArray:ByteArray, appliedLooks : ArrayList<LookDetail>)
    }

}
