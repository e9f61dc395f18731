package com.norralia.android.senelooks.activities.main.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norralia.android.senelooks.models.SGProduct
import com.norralia.android.senelooks.sgMagicMirror.SGMagicMirrorActivity

/**
 * Shows one product image that opens the magic mirror on tap. featuredProduct must be assigned
 * before the view is first created; a restored fragment uses the image saved in its state.
 */
class FeaturedProductFragment : Fragment() {

    // VARS

    lateinit var featuredProduct: SGProduct

    private var imageRsrId = 0


    // PUBLIC METHODS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        imageRsrId = if (::featuredProduct.isInitialized) featuredProduct.imageRsrId
                else savedInstanceState?.getInt("image_rsr_id", imageRsrId) ?: imageRsrId
        view.setImageResource(imageRsrId)

        // Listener
        view.setOnClickListener {

            // Open the magic mirror if the camera permission is granted, otherwise request it
            if(ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                showMakeupCategory()

            } else {
                // Code 200 must match the branch in onRequestPermissionsResult; requesting through
                // the fragment routes the result back here.
                requestPermissions(arrayOf(android.Manifest.permission.CAMERA ), 200)
            }
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("image_rsr_id", imageRsrId)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                         permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            200 -> {
                // grantResults is empty if the request is interrupted; index 0 is the camera, the
                // only permission asked. A denial does nothing.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED )) {
                    showMakeupCategory()
                }  }
        }
    }


    // PRIVATE METHODS

    private fun showMakeupCategory() {
        val intent = Intent(activity, SGMagicMirrorActivity::class.java)
        intent.putExtra("selected_category", "LipSense")
        startActivity(intent)
    }
}
