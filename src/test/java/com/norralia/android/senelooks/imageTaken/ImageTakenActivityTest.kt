/*
 * Drives ImageTakenActivity with a mirror photo in Util.imagesTaken and two LookDetail entries in
 * the applied_looks extra. Each test opens the screen through open() and taps the delete, share or
 * save container. Any confirmation is answered through confirm(), which checks the dialog's title
 * and message before pressing OK and draining the main looper. Delete and save both clear
 * Util.imagesTaken and finish the activity. Share starts a chooser wrapping a SEND intent, whose
 * text and stream are then checked. The @Before step must run before open(), because the screen
 * shows the shared picture as soon as setup returns.
 */
package com.norralia.android.senelooks.imageTaken

import android.Manifest
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.sgMagicMirror.Mirror
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The picture taken: delete, share and save, on a picture the mirror took with two products applied. */
@RunWith(RobolectricTestRunner::class)
class ImageTakenActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val picture = Mirror.photo()
    private lateinit var looks: ArrayList<LookDetail>

    @Before
    fun takePicture() {
        // Fills SeneCatalog.products. The !! lookups below throw on a missing key if this step is
        // skipped.
        Mirror.loadCatalogue()
        // The order matters: the share text expects the lipstick line first and the eyeliner line
        // second, priced 25.00 and 22.00.
        looks = arrayListOf(
            LookDetail(SeneCatalog.products["lipstick-red-01"]!!, "Red", R.drawable.makeup_cat_lips, "LipSense", listOf(0xFFB3122E.toInt()), 0),
            LookDetail(SeneCatalog.products["eyeliner-black-01"]!!, "Black", R.drawable.makeup_cat_eye_liner, "EyeSense", listOf(0xFF141414.toInt()), -1))
        // Util.imagesTaken is static state that delete and save set to null, so it is set again
        // before every test.
        Util.imagesTaken = picture
    }

    /**
     * setup() takes the activity to resumed, so its views are laid out and clickable when it is
     * returned.
     */
    private fun open() = Robolectric.buildActivity(ImageTakenActivity::class.java,
        Intent(app, ImageTakenActivity::class.java).putParcelableArrayListExtra("applied_looks", looks)).setup().get()

    /** The confirmation the screen just asked, answered with OK. */
    private fun confirm(message: String) {
        // getLatestAlertDialog returns the most recent dialog shown, so confirm must be called
        // right after the tap that raised the dialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.confirmation), shadowOf(dialog).title.toString())
        assertEquals(message, shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work that the OK button posted to the main looper, so the delete or save has
        // happened before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun showsThePictureAndDeleteAsksThenDropsItAndCloses() {
        val activity = open()
        // sameAs compares the bitmaps pixel by pixel, which proves the screen shows the photo held
        // in Util.imagesTaken.
        assertTrue(((activity.findViewById<ImageView>(R.id.activity_images_taken_imgViewCurrentImage)).drawable as BitmapDrawable).bitmap.sameAs(picture))
        activity.findViewById<View>(R.id.activity_images_taken_deleteContainer).performClick()
        confirm(app.getString(R.string.delete_this_image))
        assertNull(Util.imagesTaken)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareOffersTheImageAndTheProductsText() {
        val activity = open()
        activity.findViewById<View>(R.id.activity_images_taken_shareContainer).performClick()
        // The share tap goes through a chooser, and the actual SEND intent is carried in its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The text has one line per look (name, shade and price), blank lines between them, then a
        // dashed rule and the total. Here 25.00 plus 22.00 gives 47.00.
        assertEquals("LipSense Liquid Lip Color Red - $25.00\n\nEyeSense Liquid Liner Black - $22.00\n\n" +
            "------------------------------------------------------------\n\nTotal: 47.00", share.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION") val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared as a content URI under the app's FileProvider authority. Reading it
        // back through the content resolver must decode to the same pixels.
        assertEquals("com.norralia.android.senelooks.fileprovider", image.authority)
        assertTrue(BitmapFactory.decodeStream(app.contentResolver.openInputStream(image)).sameAs(picture))
    }

    @Test
    fun saveAsksForStorageThenConfirmsThenWritesTheImageToTheGallery() {
        val activity = open()
        val written = ByteArrayOutputStream()
        // The first image the media store (Robolectric's fake provider) gets is number 1; its bytes are kept here.
        shadowOf(activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)

        activity.findViewById<View>(R.id.activity_images_taken_saveContainer).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Saving first requests WRITE_EXTERNAL_STORAGE and nothing else. The confirmation appears
        // only after the result is delivered.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Robolectric does not answer permission requests itself. The grant is therefore made on
        // the shadow application, and the callback is called by hand with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        confirm(app.getString(R.string.save_this_image))

        // single() fails unless exactly one row was inserted into the media store.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals("DCIM/SeneLook", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The bytes written to the stream registered for row 1 decode back to the picture, so the
        // image data went to the inserted row.
        assertTrue(BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size()).sameAs(picture))
        assertEquals(app.getString(R.string.picture_saved_to_device), ShadowToast.getTextOfLatestToast())
        // The last broadcast sent must be a media scanner scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)
        assertNull(Util.imagesTaken)
        assertTrue(activity.isFinishing)
    }
}
