/*
 * Previews a captured bitmap held in the shared Util.imagesTaken field. The user can delete, share
 * or save it, or open details of the applied looks, which arrive as a parcelable list. Saving runs
 * a write-storage permission check, then a confirmation dialog, then Util.saveImageToGallery,
 * which reports back through this activity's PictureSavedCallback methods. On success the saved
 * file is sent to the media scanner, the shared bitmap is cleared and the activity finishes.
 * Deleting clears the bitmap and finishes the same way.
 */
package com.norralia.android.senelooks.imageTaken

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.constants.SeneConstants.Companion.WRITE_STORAGE_REQUEST
import com.norralia.android.senelooks.lookDetails.LookDetailsActivity
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.utilities.PictureSavedCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.createShareLookIntent
import com.norralia.android.senelooks.utilities.saveImageToGallery
import com.norralia.android.senelooks.utilities.showDialogOKCancel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import androidx.appcompat.app.AppCompatActivity

class ImageTakenActivity : AppCompatActivity(), PictureSavedCallback {

    /**
     * This is read from GlobalContext when the activity is constructed. Later code dereferences it
     * with !!, so it must be set by then.
     */
    val context = GlobalContext.getContext()
    private lateinit var appliedLooks: ArrayList<LookDetail>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_taken)
        // The extra must be present under this key, or the !! throws. If the list is empty, the
        // look-details button is hidden.
        appliedLooks = intent.getParcelableArrayListExtra("applied_looks")!!
        setupUI()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // Only a grant for the storage request code reopens the save flow. A denial, or an empty
        // result array from an interrupted request, does nothing.
        if (requestCode == WRITE_STORAGE_REQUEST
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            showConfirmationDialog()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //callback pictureSaved
    override fun onPictureSaved(currentPhotoPath: String) {
        Toast.makeText(
            applicationContext, context!!.getString(R.string.picture_saved_to_device),
            Toast.LENGTH_SHORT
        ).show()
        galleryAddPic(currentPhotoPath)

        // Clearing the shared bitmap after saving keeps it from lingering in Util.imagesTaken once
        // this screen closes.
        Util.imagesTaken = null
        finish()
    }

    /**
     * A save failure only shows the message. The activity stays open and the bitmap is kept, so
     * the user can try again.
     */
    override fun onError(error: String) {
        Toast.makeText(this@ImageTakenActivity, error, Toast.LENGTH_LONG).show()
    }

    private fun setupUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar!!.hide()
        findViewById<ImageView>(R.id.activity_images_taken_imgViewCurrentImage)
            .setImageBitmap(
                Util.imagesTaken
            )

        //Click Listeners
        findViewById<RelativeLayout>(R.id.activity_images_taken_deleteContainer)
            .setOnClickListener {

                context!!.getString(R.string.confirmation).also { confirmation ->
                    context.getString(R.string.delete_this_image).also { deleteMessage ->
                        Util.showDialogOKCancel(
                            this@ImageTakenActivity,
                            context,
                            confirmation,
                            deleteMessage,
                            {
                                Util.imagesTaken = null
                                finish()
                            },
                            {
                                //do nothing
                            })
                    }
                }
            }

        findViewById<RelativeLayout>(R.id.activity_images_taken_shareContainer)
            .setOnClickListener {
                // The share intent is built from cacheDir and the applied looks. If the helper
                // returns null, no chooser is shown.
                Util.createShareLookIntent(this@ImageTakenActivity, cacheDir, appliedLooks)?.let { intent ->
                    startActivity(Intent.createChooser(intent, context!!.getString(R.string.abc_shareactionprovider_share_with)))
                }
            }

        findViewById<RelativeLayout>(R.id.activity_images_taken_saveContainer)
            .setOnClickListener {

                // If the permission is already granted, the confirmation shows at once. Otherwise
                // the answer arrives later in onRequestPermissionsResult under
                // WRITE_STORAGE_REQUEST.
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    showConfirmationDialog()
                } else {
                    ActivityCompat.requestPermissions(
                        this@ImageTakenActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITE_STORAGE_REQUEST
                    )
                }
            }

        if (appliedLooks.isEmpty()) { findViewById<ImageView>(R.id.activity_images_taken_btnLookDetails).visibility = View.GONE }
        findViewById<ImageView>(R.id.activity_images_taken_btnLookDetails).setOnClickListener {
            Intent(this, LookDetailsActivity::class.java)
                .apply {
                    putExtra("applied_looks",appliedLooks)
                }.also {intent ->
                    startActivity(intent)
                }
        }
    }

    private fun showConfirmationDialog() {
        context!!.getString(R.string.confirmation).also { confirmation ->
            context.getString(R.string.save_this_image).also { saveMessage ->
                Util.showDialogOKCancel(
                    this,
                    context,
                    confirmation,
                    saveMessage,
                    {
                        // The name is the current time as day, month, year and 12-hour clock time,
                        // so two saves within the same second get the same name.
                        val imgName =
                            SimpleDateFormat("dd/M/yyyy hh:mm:ss").format(Date())
                        // The !! assumes the bitmap is still set. It is cleared only after a
                        // successful save or a delete, and both of those finish the activity.
                        Util.saveImageToGallery(Util.imagesTaken!!, imgName, this, this)
                    },
                    {
                        //do nothing
                    })
            }
        }
    }

    //PRIVATE METHODS
    private fun galleryAddPic(currentPhotoPath: String) {
        // The broadcast asks the media scanner to index the file at this path, so the saved
        // picture can show up in gallery apps.
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
            File(currentPhotoPath).also {
                mediaScanIntent.data = Uri.fromFile(it)
                sendBroadcast(mediaScanIntent)
            }
        }
    }

}
