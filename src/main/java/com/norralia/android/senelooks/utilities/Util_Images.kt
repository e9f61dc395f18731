/*
 * Writes a bitmap as a PNG into a SeneLook folder under the shared DCIM directory, and builds an
 * ACTION_SEND intent that shares a cached PNG with a text summary of applied looks. From Android Q
 * on, the gallery save goes through MediaStore with a relative path; earlier versions write a File
 * directly. The save reports through PictureSavedCallback, while the share builder returns null on
 * failure.
 */
package com.norralia.android.senelooks.utilities

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.norralia.android.senelooks.models.LookDetail

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

fun Util.Companion.saveImageToGallery(finalBitmap: Bitmap, imageName: String, context: Context, callback: PictureSavedCallback) {
    var imageName = imageName

    // Spaces become underscores, and slashes and colons are dropped, so "Look 1/2: red" becomes
    // "Look_12_red".
    imageName = imageName.replace(" ", "_").replace("/", "").replace(":", "")

    var fos: OutputStream? = null
    var imagePath: String? = null

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        val resolver = context.contentResolver
        val imageValues = ContentValues()

        val externalFolder = Environment.DIRECTORY_DCIM + "/" + "SeneLook"

        imageValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
        imageValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, externalFolder)

        val image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues)

        // A null insert ends the save with onError, and no stream is opened.
        if (image == null) {
            callback.onError("Could not create the image entry")
            return
        }
        // The URI's path is what onPictureSaved later receives; a null path becomes empty, which
        // skips the write below.
        imagePath = image.path ?: ""
        fos = resolver.openOutputStream(image)
    } else {
        // These for devices running on android < Q
        val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "SeneLook"
        val file = File(imagesDir)

        if (!file.exists()) {
            file.mkdir()
        }
        val image = File(file, "$imageName.png")
        imagePath = image.absolutePath
        fos = FileOutputStream(image)
    }

    // With no stream or an empty path, the method returns without calling either callback.
    if (fos != null && imagePath!!.isNotEmpty()) {
        try {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            callback.onPictureSaved(imagePath)
        } catch (e: Exception) {
            callback.onError(e.localizedMessage ?: e.toString())
        } finally {
            fos.close()
        }
    }
}

/**
 * Writes imagesTaken to cacheDir/images/image.png, replacing the previous share image each time.
 * An IOException is printed and null is returned.
 */
fun Util.Companion.createShareLookIntent(context: Context, cacheDir: File, appliedLooks: List<LookDetail>): Intent? {
    try {
        val imagesFolder = File(cacheDir, "images")
        imagesFolder.mkdirs()
        val file = File(imagesFolder.toString() + "/image.png")
        val fout = FileOutputStream(file)
        // imagesTaken must be non-null here; a NullPointerException from !! is not caught by the
        // IOException handler.
        imagesTaken!!.compress(Bitmap.CompressFormat.PNG, 100, fout)
        fout.close()
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }

    val imagePath = File(cacheDir, "images") // internal location

    val newFile = File(imagePath, "image.png")
    // The authority must match a FileProvider declared for this app; the file is the same
    // cacheDir/images/image.png written above.
    val uri = FileProvider.getUriForFile(context, "com.norralia.android.senelooks.fileprovider", newFile)

    if (uri != null) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//Grant Permission to read the file from the content provider
        shareIntent.putExtra(Intent.EXTRA_TEXT, Util.convertAppliedLooksToText(appliedLooks))
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

        shareIntent.type = "image/png"
        return shareIntent
    }
    return null
}
