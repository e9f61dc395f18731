/*
 * Shows the bitmap held in the shared Util.imagesTaken field full screen, with buttons to delete,
 * share or save it. Saving first checks the write-external-storage permission. If it is missing,
 * it requests it with code 202, and onRequestPermissionsResult continues to the same confirmation
 * dialog. On confirmation, the activity passes itself to Util.saveImageToGallery as the
 * PictureSavedCallback. When onPictureSaved is called with a path, it triggers a media scan,
 * clears the shared bitmap and finishes. The delete and save paths both set Util.imagesTaken to
 * null before closing.
 */
package com.norralia.android.senelooks.activities.imagesTaken

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.utilities.PictureSavedCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.saveImageToGallery
import com.norralia.android.senelooks.utilities.showDialog_OKCancel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ImageTakenActivity : AppCompatActivity(), PictureSavedCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_taken)
        hideStatusBar(true)
        hideActionBar(true)

        setupUI()
    }

    /**
     * The image is re-read on every resume, so the view shows whatever Util.imagesTaken holds at
     * that moment. A null value leaves the view empty.
     */
    override fun onResume() {
        super.onResume()
        var imageView = findViewById<ImageView>(R.id.activity_images_taken_imgViewCurrentImage)
        imageView.setImageBitmap(Util.imagesTaken)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // request code of the write-external-storage permission request
            202 -> {

                // Only the first result is checked, because one permission was requested. An empty
                // array or a denial does nothing, so the user has to press Save again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showConfirmationDialog()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPictureSaved(currentPhotoPath: String) {
        Toast.makeText(applicationContext,
            Util.localizeString("Pictured saved to device"),
            Toast.LENGTH_SHORT).show()
        galleryAddPic(currentPhotoPath)
        // This drops the shared bitmap before finishing, which is the same end state as the delete
        // action.
        Util.imagesTaken = null
        finish()
    }

    private fun hideStatusBar(hidden: Boolean){
        if(hidden) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun hideActionBar(hidden: Boolean){
        if(hidden) supportActionBar!!.hide()
        else supportActionBar!!.show()
    }

    private fun setupUI() {
        findViewById<TextView>(R.id.activity_images_taken_textDelete).text = Util.localizeString("Delete")
        findViewById<TextView>(R.id.activity_images_taken_textShare).text = Util.localizeString("Share")
        findViewById<TextView>(R.id.activity_images_taken_textSave).text = Util.localizeString("Save")

        var deleteBtn = findViewById<ImageButton>(R.id.activity_images_taken_btnDelete)
        // Delete only clears the shared bitmap and closes the activity; no file is touched. The
        // cancel lambda does nothing.
        deleteBtn.setOnClickListener{
            Util.showDialog_OKCancel(this,
                Util.localizeString("Confirmation"),
                Util.localizeString("Delete this image?"),
                {
                    Util.imagesTaken = null
                    finish()
                }, {})
        }

        var shareBtn = findViewById<ImageButton>(R.id.activity_images_taken_btnShare)
        // This sends a fixed plain-text string, not the image. The chooser title comes from an
        // AppCompat string resource.
        shareBtn.setOnClickListener{
            var sharingIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
            }
            startActivity(Intent.createChooser(sharingIntent,
                getString(R.string.abc_shareactionprovider_share_with)))

        }

        var saveBtn = findViewById<ImageButton>(R.id.activity_images_taken_btnSaveToGallery)
        saveBtn.setOnClickListener{
            // If permission is already granted, the button goes straight to the dialog. Otherwise
            // the outcome arrives later in onRequestPermissionsResult under request code 202.
            if(ContextCompat.checkSelfPermission(applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                showConfirmationDialog()
            }
            else{
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    202)
            }
        }
    }

    private fun showConfirmationDialog(){
        Util.showDialog_OKCancel(this,
            Util.localizeString("Confirmation"),
            Util.localizeString("Save this image to gallery?"),
            {
            // The pattern uses an unpadded month, slashes and a 12-hour clock with no AM/PM
            // marker, formatted in the default locale. The result is passed as the save's second
            // argument.
            var currentDateTime = SimpleDateFormat("dd/M/yyyy hh:mm:ss").format(Date())
            // The !! requires the shared bitmap to still be set when the user confirms.
            Util.saveImageToGallery(Util.imagesTaken!!, currentDateTime, this@ImageTakenActivity)},
            {})
    }

    /**
     * Broadcasting a media-scan intent for the file's URI asks the system to index the saved file
     * so gallery apps can list it.
     */
    private fun galleryAddPic(currentPhotoPath: String) {
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
            val f = File(currentPhotoPath)
            mediaScanIntent.data = Uri.fromFile(f)
            sendBroadcast(mediaScanIntent)
        }
    }
}
