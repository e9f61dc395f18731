/*
 * Listener that MagicImageFragment calls on the UI thread with a look's product id strings.
 */
package com.norralia.android.senelooks.sgMagicMirror

interface ProductIdsRetrievedCallback {
    fun onRetrieved(productIds: List<String>)
}
