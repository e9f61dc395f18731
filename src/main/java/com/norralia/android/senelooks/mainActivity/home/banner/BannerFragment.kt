/*
 * Shows one banner image as a full-bleed page and turns a tap into an action chosen by the page's
 * position. Page 0 opens the magic mirror activity on the LipSense category. If the camera
 * permission is not yet granted, it asks for it first, and onRequestPermissionsResult finishes
 * that launch once the user answers. Page 1 opens a sign-up or finder web page with the current
 * language appended, and page 2 opens the shop page. Each mirror launch sets the shared
 * Util.loadingMagicMirrorActivity flag, and page 0 ignores taps while that flag is set.
 */
package com.norralia.android.senelooks.mainActivity.home.banner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norralia.android.senelooks.sgMagicMirror.SGMagicMirrorActivity
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.openWebPage

class BannerFragment : Fragment() {

    /** Both are kept in the arguments, so a page the pager adapter restores keeps them. */
    var bannerImageResourceId: Int
        get() = arguments?.getInt("bannerImageResourceId") ?: 0
        set(value) { arguments = (arguments ?: Bundle()).apply { putInt("bannerImageResourceId", value) } }
    /**
     * Pager index that selects the tap action below; a missing argument reads as 0, which is the
     * camera page.
     */
    var position: Int
        get() = arguments?.getInt("position") ?: 0
        set(value) { arguments = (arguments ?: Bundle()).apply { putInt("position", value) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = ImageView(context)
        // CENTER_CROP fills the whole page and trims the image edges instead of letterboxing it.
        view.scaleType = ImageView.ScaleType.CENTER_CROP

        view.setImageResource(bannerImageResourceId)
        view.setOnClickListener {
            println("--> promoProduct: $bannerImageResourceId")
            when (position) {
                0 -> {
                    // While the shared flag is set, further taps are ignored, so a quick double
                    // tap cannot start two mirror activities.
                    if (Util.loadingMagicMirrorActivity) return@setOnClickListener

                    // When the permission is missing, the answer arrives in
                    // onRequestPermissionsResult under request code 202, which launches the same
                    // intent.
                    val isPermissionGranted = ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA)
                    when (isPermissionGranted) {
                        PackageManager.PERMISSION_GRANTED -> {
                            val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                            intent.putExtra("selected_category", "LipSense")
                            startActivity(intent)
                            Util.loadingMagicMirrorActivity = true
                        }
                        else -> requestPermissions(arrayOf(Manifest.permission.CAMERA), 202)
                    }
                }
                1 -> {
                    // Default target for countries other than US and CA. In both cases the current
                    // language code is appended, so Spanish in the US gives the finder page ending
                    // in l=es.
                    var link ="https://www.norralia.com/distributorsignup/sponsor/"
                    if (Util.getCountryCodeForMakeupSdk() == "US" || Util.getCountryCodeForMakeupSdk() == "CA"){
                        link = "https://web.norralia.com/en_us/nds/find?l="
                    }
                    Util.openWebPage(link + Util.currentLanguage, requireContext())
                }
                2 -> Util.openWebPage("https://shop.norralia.com/", requireContext())
            }
        }
        return view
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Check if permission is granted
        if (requestCode == 202 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Runs only when request 202 comes back with the first permission granted; a denial or
            // an empty result, as from a cancelled dialog, does nothing.
            val intent = Intent(activity, SGMagicMirrorActivity::class.java)
            intent.putExtra("selected_category","LipSense")
            startActivity(intent)
            Util.loadingMagicMirrorActivity = true
        }
    }
}
