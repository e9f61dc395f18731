/*
 * Uploads a 3 by 3 photo in photo mode and waits until the photo view shows that exact bitmap. It
 * then checks that the latest toast carries the no-face message.
 */
package com.norralia.android.senelooks.sgMagicMirror

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Photo mode: an uploaded photo without a face is shown with the no-face message. */
@RunWith(RobolectricTestRunner::class)
class MirrorPhotoNoFaceTest {

    @Test
    fun aPhotoWithoutAFaceShowsNoFaceDetected() {
        Mirror.loadCatalogue()
        Mirror.initSdk()
        val activity = Mirror.open(cameraMode = false).get()
        // The 3 by 3 image is the photo this test relies on containing no face.
        val photo = Mirror.photo(3, 3)
        Mirror.upload(activity, photo)
        val photoView = activity.findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto)
        // Waits for the uploaded bitmap itself to be displayed; the photo is expected unchanged
        // when no face is found, and the toast is read only after that.
        TestSdk.idleUntil { (photoView.drawable as BitmapDrawable).bitmap.sameAs(photo) }
        assertEquals(activity.getString(R.string.no_face_detected), ShadowToast.getTextOfLatestToast())
    }
}
