/*
 * Callback pair reporting a saved picture's path or an error message.
 */
package com.norralia.android.senelooks.utilities

interface PictureSavedCallback {

    fun onPictureSaved(currentPhotoPath: String)

    fun onError(error: String)
}
