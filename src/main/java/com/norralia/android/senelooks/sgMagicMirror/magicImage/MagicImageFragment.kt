/*
 * Shows a photo and edits it with the PhotoEditor SDK. A bundled default image (or a Hong Kong
 * one) is loaded when the view is created, or the user picks a gallery photo, which is decoded and
 * rotated to match its EXIF orientation. Each new bitmap gets a freshly created editor, which runs
 * face detection and sets one detected face; SKU effects and looks can then be applied or cleared,
 * and each successful result replaces the ImageView content. Applying a look also fetches its
 * product ids and hands them to callback on the UI thread, so callback must be set before
 * applyLook is used.
 */
package com.norralia.android.senelooks.sgMagicMirror.magicImage

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.FaceData
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.PhotoEditor
import com.renvivel.mcsdk.ProductID
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.sgMagicMirror.ProductIdsRetrievedCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.displayErrorMessage

import java.util.Random

class MagicImageFragment  : Fragment() {
    lateinit var photoView: ImageView
    /**
     * Must be assigned before a look is applied, or the access in applyLook throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: ProductIdsRetrievedCallback

    val TAG = "MagicImageFragment"
    private val PICK_PHOTO_REQUEST_CODE = 999
    /**
     * Read once from GlobalContext when the fragment is constructed, then passed with the fragment
     * context to Util.displayErrorMessage.
     */
    private  val mCon : Context? = GlobalContext.getContext()
    lateinit var fragmentView: View
    /**
     * Replaced by hookPhotoToEditor for every new bitmap and released in onDestroyView.
     */
    lateinit var photoEditor : PhotoEditor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view:View  = inflater.inflate(R.layout.fragment_magic_image, container, false)
        fragmentView = view
        val resId = if (Util.isHongKong())   R.drawable.sg_magic_look_hk_image  else R.drawable.sg_magic_look_default_image

        fragmentView.findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto).setImageResource(resId)
        photoView = fragmentView.findViewById(R.id.fragment_magic_image_imageViewPhoto)
        // Created here so that hookPhotoToEditor has an instance to release before it makes its
        // own.
        photoEditor = PhotoEditor.create()
        // Decoding the same resource gives the editor a bitmap for face detection; the ImageView
        // is later set to this bitmap as well.
        val bitmap = BitmapFactory.decodeResource(requireContext().resources, resId)
        hookPhotoToEditor(bitmap)

        // The container attaches the returned layout
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the editor created for the latest bitmap.
        photoEditor.release()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) { // A photo was picked
                // The picked content Uri; if the Intent or its data is null, handling ends with a
                // log entry.
                val photoPath = data?.data
                if (photoPath == null) {
                    Log.e(TAG, "[onActivityResult] No valid photo path")
                    return
                }
                try {
                    // This stream is read once for the pixels. If the resolver or the decoder
                    // returns null, the !! below throws, and the catch only logs it.
                    val original = requireContext().getContentResolver().openInputStream(photoPath)?.use { BitmapFactory.decodeStream(it) }
                    val bitmap = handleExifOrientation(original!!, photoPath)
                    hookPhotoToEditor(bitmap)
                } catch (e: Exception) {
                    Log.e(TAG, "Decode photo failed")
                }
            } else {
                Log.e(TAG, "[onActivityResult] Pick photo failed")
            }
        }
    }

    fun showPhotoPicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // The result comes back through onActivityResult with this request code.
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE)
    }

    fun applyEffect(skuItemInfo: SkuItemInfo) {

        // On success the returned bitmap replaces the shown photo; on failure the ErrorCode name
        // is shown to the user.
        photoEditor!!.applySkuGuid(skuItemInfo.skuGuid, skuItemInfo.guid, object : PhotoEditor.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap) {
                Log.d(TAG, "[clearEffect] onSuccess")
                photoView.setImageBitmap(bitmap)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            override fun progress(progress: Double) {
                Log.d(TAG, "[clearEffect] progress=$progress")
            }
            override fun onFailure(errorCode: ErrorCode) {
                Util.displayErrorMessage(context!!, mCon!!,  "Failed to apply effect:\n " + errorCode!!.name)
                Log.e(TAG, "[clearEffect] error=$errorCode")
            }
        })
    }

    fun clearAppliedEffect(effect: MakeupEffect) {

       // Removes one effect; a failure is only logged, so the view keeps its previous bitmap.
       photoEditor?.clearEffect(effect, object : PhotoEditor.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap) {
                Log.d(TAG, "[clearEffect] onSuccess effect=$effect")
                photoView.setImageBitmap(bitmap)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            override fun progress(progress: Double) {
                Log.d(TAG, "[clearEffect] progress=$progress")
            }

            override fun onFailure(errorCode: ErrorCode) {
                Log.e(TAG, "[clearEffect] effect=$effect, error=$errorCode")
            }
        })
    }

    fun clearAppliedEffects() {
        // On success the editor's bitmap without effects is shown; a failure is only logged.
        photoEditor!!.clearAllEffects(object : PhotoEditor.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap) {
                Log.d(TAG, "[clearAllEffects] onSuccess")
                photoView.setImageBitmap(bitmap)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            override fun progress(progress: Double) {
                Log.d(TAG, "[clearAllEffects] progress=$progress")
            }

            override fun onFailure(error: ErrorCode) {
                Log.d(TAG, "[clearAllEffects] onFailure error=$error")
            }
        })
    }

    fun applyLook(lookInfo: LookInfo) {
        photoEditor!!.applyLookGuid(lookInfo.guid, object : PhotoEditor.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap) {
                Log.d(TAG, "[applyLookGuid] onSuccess")
                photoView.setImageBitmap(bitmap)
                // Product ids are read only after the look has rendered, and each ProductID
                // contributes its skuItemGuid.
                photoEditor!!.getProductIDs(object : PhotoEditor.ProductIDCallback {


                    override fun onSuccess(productIDs: List<ProductID>) {
                        if (productIDs == null) return
                        val ids:MutableList<String> = mutableListOf()
                        for (productID in productIDs)
                        { ids.add(productID.skuItemGuid) }

                        // Posted to the UI thread so the listener can touch views; activity!!
                        // throws if the fragment has been detached by then.
                        activity!!.runOnUiThread {
                            callback.onRetrieved(ids)
                        }
                    }

                    override fun onFailure(errorCode: ErrorCode) {
                        Log.e(TAG, "[getProductIDs] onFailure, errorCode=$errorCode")
                    }
                })
            }

            override fun progress(progress: Double) {
                Log.d(TAG, "[applyLookGuid] progress=$progress")
            }

            override fun onFailure(errorCode: ErrorCode) {
                Util.displayErrorMessage(context!!, mCon!!,  "Failed to apply look:\n " + errorCode!!.name)

                Log.d(TAG, "[applyLookGuid] onFailure, errorCode=$errorCode")
            }
        })
    }

    private fun hookPhotoToEditor(bitmap: Bitmap) {
        // Each bitmap gets its own editor; this needs photoEditor initialised, which onCreateView
        // does before its first call.
        photoEditor!!.release()
        photoEditor = PhotoEditor.create()
        photoEditor!!.detectFace(bitmap, object : PhotoEditor.DetectFaceCallback {
            override fun onSuccess(faceList: List<FaceData>?) {
                Log.d(TAG, "[detectFace] onSuccess")

                photoView.setImageBitmap(bitmap)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                // With an empty list the plain photo stays visible with a toast, and no face is
                // set on the editor.
                if (faceList!!.isEmpty()) {
                    Toast.makeText(context, context!!.getString(R.string.no_face_detected), Toast.LENGTH_SHORT).show()
                    Log.d(TAG, "[detectFace] No face detected")
                    return
                }
                // With several faces, one is chosen at random; e.g. a size of 3 gives an index
                // from 0 to 2.
                val randomFaceData = faceList[Random().nextInt(faceList.size)]
                photoEditor!!.setFace(randomFaceData)
            }

            override fun onFailure(errorCode: ErrorCode) {
                // If detection fails, the photo is still shown, with no face set.
                photoView.setImageBitmap(bitmap)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                Log.e(TAG, "[detectFace] onFailure error=$errorCode")
            }
        })
    }

    private fun handleExifOrientation(bitmap: Bitmap, uri: Uri): Bitmap {
        var bitmapResult = bitmap
        // A second stream is opened because the decode in onActivityResult already consumed the
        // first one.
        val inputStream = requireContext().contentResolver.openInputStream(uri)
        val exif = inputStream!!.use { ExifInterface(it) }
        // Any other value, including a missing tag (default 0) and the mirrored orientations,
        // keeps the bitmap as decoded.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> bitmapResult = rotateImage(bitmapResult, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> bitmapResult = rotateImage(bitmapResult, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> bitmapResult = rotateImage(bitmapResult, 270f)
            else -> {
            }
        }
        return bitmapResult
    }

    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Draws the whole bitmap into a new one with filtering; a 90 or 270 degree turn swaps
        // width and height, e.g. 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }


}
