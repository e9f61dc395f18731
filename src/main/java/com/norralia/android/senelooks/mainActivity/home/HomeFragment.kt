/*
 * Builds the home screen: a promo banner pager sized from the screen width with a tab indicator, a
 * horizontal row of makeup categories, and two buttons, all of which lead into
 * SGMagicMirrorActivity. Each entry point first checks the shared Util.loadingMagicMirrorActivity
 * flag to ignore repeat taps. It then either starts the activity at once when CAMERA is granted,
 * or requests that permission with its own request code. onRequestPermissionsResult maps the code
 * back to the same launch, so the extras set on both paths must stay matched. Category taps arrive
 * through MakeupTabAdapter's callback, and the chosen name is kept in selectedTab for the deferred
 * launch.
 */
package com.norralia.android.senelooks.mainActivity.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.home.banner.BannerPagerAdapter
import com.norralia.android.senelooks.sgMagicMirror.SGMagicMirrorActivity
import com.norralia.android.senelooks.utilities.Util

class HomeFragment : Fragment(), MakeupTabAdapter.MakeupTabSelectedCallback {

    /**
     * Banner height as a fraction of screen width; used in setupUI.
     */
    private val viewPagerRatio = 0.66f
    /**
     * Last category passed to tabSelected; it is read again when the category permission result
     * arrives, because the permission request itself carries no name.
     */
    private var selectedTab = ""
    /**
     * Assigned in onCreateView before setupUI runs; setupUI and the click listeners read it, so
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentView: View

    companion object {
        /**
         * These request codes let onRequestPermissionsResult tell which entry point asked, so each
         * must stay distinct.
         */
        private const val PERMISSION_REQUEST_CAMERA_LIVE_MAKEUP = 200
        private const val PERMISSION_REQUEST_GALLERY_PHOTO_MAKEUP = 201
        private const val PERMISSION_REQUEST_CAMERA_CATEGORY_MAKEUP = 203
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false)
        setupUI()
        return fragmentView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked because every request here asks for the single CAMERA
        // permission; a denial, or a cancelled request with an empty array, launches nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                PERMISSION_REQUEST_CAMERA_LIVE_MAKEUP -> {
                    val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                    intent.putExtra("is_camera_mode", true)
                    startActivity(intent)
                    Util.loadingMagicMirrorActivity = true
                }
                PERMISSION_REQUEST_GALLERY_PHOTO_MAKEUP -> {
                    val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                    intent.putExtra("is_camera_mode", false)
                    startActivity(intent)
                    Util.loadingMagicMirrorActivity = true
                }
                // Passes selectedTab so the mirror opens on the category that was tapped before
                // the permission dialog appeared.
                PERMISSION_REQUEST_CAMERA_CATEGORY_MAKEUP -> {
                    val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                    intent.putExtra("is_camera_mode", true)
                    intent.putExtra("selected_category", selectedTab)
                    startActivity(intent)
                    Util.loadingMagicMirrorActivity = true
                }
            }
        }
    }

    override fun tabSelected(name: String) {
        selectedTab = name

        // A launch is already under way, so further taps must not start a second activity;
        // selectedTab has still been updated above.
        if (Util.loadingMagicMirrorActivity) {
            return
        }

        // context is null once the fragment is detached, in which case this throws rather than
        // launching.
        if (ContextCompat.checkSelfPermission(context
                ?: throw NullPointerException(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(activity, SGMagicMirrorActivity::class.java)
            intent.putExtra("is_camera_mode", true)
            intent.putExtra("selected_category", selectedTab)
            startActivity(intent)
            Util.loadingMagicMirrorActivity = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA_CATEGORY_MAKEUP)
        }
    }

    private fun setupUI() {
        val makeupTabAdapter = MakeupTabAdapter(this)
        val horizontalLayoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)

        // For example, a 1080-pixel-wide screen gives 1080 × 0.66 = 712.8, which toInt truncates
        // to a 712-pixel-tall banner.
        val bannerSize = (Util.getScreenWidth() * viewPagerRatio).toInt()

        // The new params carry only a width and a height, with no constraints from the layout
        // file.
        fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems).layoutParams = ConstraintLayout.LayoutParams(Util.getScreenWidth(), bannerSize)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_home_rvProducts).adapter = makeupTabAdapter
        fragmentView.findViewById<RecyclerView>(R.id.fragment_home_rvProducts).layoutManager = horizontalLayoutManager
        fragmentView.findViewById<RecyclerView>(R.id.fragment_home_rvProducts).addItemDecoration(MarginItemDecoration(fragmentView.resources.getDimension(R.dimen.cell_makeup_tab_margin).toInt()))

        // childFragmentManager ties the banner pages to this fragment's lifecycle rather than to
        // the activity's.
        fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems).adapter = BannerPagerAdapter(childFragmentManager)
        // The true argument makes the indicator refresh its tabs when the pager's adapter or its
        // data changes.
        fragmentView.findViewById<TabLayout>(R.id.fragment_home_pageIndicatorPromoItems).setupWithViewPager(fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems), true)

        // Opens the mirror with is_camera_mode false, but it still requires the CAMERA permission
        // before launching.
        fragmentView.findViewById<View>(R.id.fragment_home_btnPhotoMakeup).setOnClickListener {

            if (Util.loadingMagicMirrorActivity) {
                return@setOnClickListener
            }

            if (ContextCompat.checkSelfPermission(fragmentView.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                intent.putExtra("is_camera_mode", false)
                startActivity(intent)
                Util.loadingMagicMirrorActivity = true
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_GALLERY_PHOTO_MAKEUP)
            }

        }

        // Same guard and permission path as the photo button, but with is_camera_mode true and its
        // own request code.
        fragmentView.findViewById<View>(R.id.fragment_home_btnLiveMakeup).setOnClickListener {

            if (Util.loadingMagicMirrorActivity) {
                return@setOnClickListener
            }

            if (ContextCompat.checkSelfPermission(fragmentView.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(activity, SGMagicMirrorActivity::class.java)
                intent.putExtra("is_camera_mode", true)
                startActivity(intent)
                Util.loadingMagicMirrorActivity = true
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA_LIVE_MAKEUP)
            }

        }

    }

    /**
     * Spaces the category cells: the first item gets a left margin and every item gets a right
     * margin. With spaceHeight 16, the row reads 16, cell, 16, cell, 16, so gaps between items and
     * at both ends are equal.
     */
    private class MarginItemDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = this.spaceHeight
            }
            outRect.right = this.spaceHeight
        }
    }
}
