/*
 * Runs a makeup try-on screen with two fragment slots: a main area (root container) that shows a
 * live camera or a still photo, and a lower panel that steps from categories to sub-categories to
 * products, or shows looks. The activity registers itself as the callback for every fragment it
 * creates, so selections come back here and are passed to the presenter and to the current main
 * fragment. The selected state of the Makeup and Looks buttons is the only record of which tab is
 * active, and effect and look requests are forwarded only when the matching button is selected. A
 * captured photo is shared with ImageTakenActivity and LookDetailsActivity through
 * Util.imagesTaken rather than through intent extras. The field `fragment` is set only in
 * showMagicCamera or showMagicImage, so those must run before any code that reads it.
 */
package com.norralia.android.senelooks.sgMagicMirror

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.media.MediaActionSound
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.imageTaken.ImageTakenActivity
import com.norralia.android.senelooks.lookDetails.LookDetailsActivity
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.models.SGItemContainer
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.SGMakeupSubCategory
import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.productItemDetails.ProductItemDetailsActivity
import com.norralia.android.senelooks.sgMagicMirror.magicCamera.MagicCameraFragment
import com.norralia.android.senelooks.sgMagicMirror.magicImage.MagicImageFragment
import com.norralia.android.senelooks.sgMagicMirror.makeupCategories.MakeupCategoriesFragment
import com.norralia.android.senelooks.sgMagicMirror.makeupCategories.MakeupCategoryAdapter
import com.norralia.android.senelooks.sgMagicMirror.makeupLooks.MakeupLooksAdapter
import com.norralia.android.senelooks.sgMagicMirror.makeupLooks.MakeupLooksFragment
import com.norralia.android.senelooks.sgMagicMirror.makeupProducts.MakeupProductsFragment
import com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories.MakeupSubCategoriesAdapter
import com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories.MakeupSubCategoriesFragment
import com.norralia.android.senelooks.utilities.EventLogger
import com.norralia.android.senelooks.utilities.PictureSavedCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.showDialogOK
import com.norralia.android.senelooks.utilities.showDialog_OKCancel

import java.io.File
import java.lang.ref.WeakReference

/**
 * Receives callbacks from the category, sub-category, product and look panels, from the camera
 * fragment (picture taken and product ids), from picture saving, and from the presenter through
 * SGMagicMirrorView.
 */
class SGMagicMirrorActivity : AppCompatActivity(), SGMagicMirrorView, MakeupCategoryAdapter.MakeupCategorySelectionCallback, MakeupSubCategoriesAdapter.MakeupSubCategorySelectionCallback, MakeupProductsFragment.MakeupProductCallback, MakeupLooksAdapter.MakeupLookSelectionCallback, MagicCameraFragment.PictureTakenCallback, PictureSavedCallback, ProductIdsRetrievedCallback {

    private val TAG = SGMagicMirrorActivity::class.java.simpleName
    private lateinit var presenter: SGMagicMirrorPresenter
    /**
     * Overwritten in onCreate from the "is_camera_mode" extra, which defaults to true; it is
     * passed to the presenter and to each categories panel.
     */
    private var isCameraMode : Boolean = true
    /**
     * Built when the activity is constructed; it reaches the activity only through a
     * WeakReference, so its methods do nothing once the activity has been collected.
     */
    private val mPicture = MyPictureCallback(WeakReference(this))
    /**
     * Plays the shutter click for both camera and image modes, and is released in onDestroy.
     */
    private val shutterSound = MediaActionSound()
    /**
     * Holds the main-area fragment, either MagicCameraFragment or MagicImageFragment, never a
     * panel fragment; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment : Fragment
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Holds a category to preselect; it is handed to only the first categories panel and then
     * cleared.
     */
    private lateinit var selectedCategory : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sg_magic_mirror)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // A missing extra becomes an empty string, so the lateinit field is always initialised.
        selectedCategory = if (intent.getStringExtra("selected_category") != null) intent.getStringExtra("selected_category") else ""
        isCameraMode = intent.getBooleanExtra("is_camera_mode", true)
        // Clears any photo left from an earlier session, so the last-picture button has nothing to
        // open until a new picture is taken.
        Util.imagesTaken = null
        // The click listeners registered here read presenter only when clicked, so building the
        // presenter on the next line is early enough.
        setupUI()
        presenter = SGMagicMirrorPresenter(this, isCameraMode)
    }

    override fun onResume() {
        super.onResume()
        // Util.imagesTaken is shared with other activities; if it was cleared while this screen
        // was in the background, the stale thumbnail is removed here.
        if (Util.imagesTaken == null) findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).setImageBitmap(null)
    }

    override fun onDestroy() {
        shutterSound.release()
        super.onDestroy()
    }

    /*****************************************************************************************************************
     *                                             Interface Implementation                                         *
     *****************************************************************************************************************/

    override fun enableLooksButton() {
        // The selected state does more than set the look: applyEffect, clearAppliedEffect,
        // onMakeupLookSelected and the remove-all dialog read it to decide which tab is active.
        findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected = true
        findViewById<Button>(R.id.activity_sg_mirror_btnLooks).setTextColor(resources.getColor(R.color.allWhite))
    }

    override fun disableLooksButton() {
        findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected = false
        findViewById<Button>(R.id.activity_sg_mirror_btnLooks).setTextColor(resources.getColor(R.color.seneLabel))
    }

    override fun enableMakeupButton() {
        findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected = true
        findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).setTextColor(resources.getColor(R.color.allWhite))
    }

    override fun disableMakeupButton() {
        findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected = false
        findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).setTextColor(resources.getColor(R.color.seneLabel))
    }

    override fun showMakeupTab() {
        // Effects from the tab being left are cleared before the new panel appears, so makeup and
        // looks are never combined.
        clearAppliedEffects()
        setupMakeupCategories()
    }

    override fun showLooksTab() {
        clearAppliedEffects()
        setupMakeupLooks()
    }

    override fun showMagicCamera() {
        // Uploading a photo makes sense only for the still-image fragment, so the button is hidden
        // here and shown again in showMagicImage.
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnUploadPhoto).visibility = View.GONE
        val magicCameraFragment = Fragment.instantiate(this, MagicCameraFragment::class.java.name) as MagicCameraFragment
        magicCameraFragment.pictureTakenCallback = this
        magicCameraFragment.productIdsRetrievedCallback = this
        // Views placed directly in the container are removed in addition to replacing the
        // fragment.
        findViewById<ViewGroup>(R.id.rootFragmentContainer).removeAllViews()
        supportFragmentManager.beginTransaction().replace(R.id.rootFragmentContainer, magicCameraFragment).commit()
        fragment = magicCameraFragment
        // Switching the main area always resets the lower panel to the top-level categories.
        setupMakeupCategories()
    }

    override fun showMagicImage() {
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnUploadPhoto).visibility = View.VISIBLE
        val magicImageFragment = Fragment.instantiate(this, MagicImageFragment::class.java.name) as MagicImageFragment
        magicImageFragment.callback = this
        findViewById<ViewGroup>(R.id.rootFragmentContainer).removeAllViews()
        supportFragmentManager.beginTransaction().replace(R.id.rootFragmentContainer, magicImageFragment).commit()
        fragment = magicImageFragment
        setupMakeupCategories()
    }

    override fun setBadgeValue(value: String) {
        findViewById<Button>(R.id.activity_sg_magic_mirror_lookDetailsBadge).visibility = View.VISIBLE
        findViewById<Button>(R.id.activity_sg_magic_mirror_lookDetailsBadge).text = value
    }

    override fun hideBadge() {
        findViewById<Button>(R.id.activity_sg_magic_mirror_lookDetailsBadge).visibility = View.GONE
    }

    override fun onError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    /**
     * In camera mode a picture is taken with the looks attached, and MyPictureCallback then opens
     * the details. In image mode the photo on screen is copied into Util.imagesTaken and
     * LookDetailsActivity opens at once with the same "applied_looks" extra.
     */
    override fun showAppliedLooks(appliedLooks: ArrayList<LookDetail>) {
        if (fragment is MagicCameraFragment) {
            (fragment as MagicCameraFragment).takePicture(appliedLooks)
        } else if (fragment is MagicImageFragment) {
            // The image view must hold a BitmapDrawable; any other drawable makes this cast throw.
            Util.imagesTaken = (findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto).drawable as BitmapDrawable).bitmap
            val intent = Intent(this, LookDetailsActivity::class.java)
            intent.putParcelableArrayListExtra("applied_looks", appliedLooks)
            startActivity(intent)
        }
    }

    override fun showImageTaken(appliedLooks: ArrayList<LookDetail>) {
        val intent = Intent(this, ImageTakenActivity::class.java)
        intent.putParcelableArrayListExtra("applied_looks", appliedLooks)
        startActivity(intent)
    }

    /*****************************************************************************************************************
     *                                      MakeupCategoryAdapter.MakeupCategorySelectionCallback Implementation     *
     *****************************************************************************************************************/

    override fun onMakeupCategorySelected(category: SGMakeupCategory) {
        // Example: a category with three sub-categories shows the sub-category list, while a
        // category with one goes straight to its products. A category with no sub-categories fails
        // at index 0.
        if (category.subCategories.size > 1) {
            val fragment = Fragment.instantiate(this, MakeupSubCategoriesFragment::class.java.name) as MakeupSubCategoriesFragment
            fragment.callback = this
            fragment.makeupCategorySelected = category
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.activity_sg_magic_mirror_fragment_productCollection, fragment)
            ft.commit()
            findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).visibility = View.VISIBLE
            // Inside a category the back arrow replaces the last-picture thumbnail;
            // setupMakeupCategories swaps them back.
            findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).visibility = View.INVISIBLE
        } else {
            onMakeupSubCategorySelected(category.subCategories[0])
        }
    }

    /*****************************************************************************************************************
     *                                      MakeupSubCategoriesAdapter.MakeupSubCategorySelectionCallback Implementation    *
     *****************************************************************************************************************/

    override fun onMakeupSubCategorySelected(subCategory: SGMakeupSubCategory) {
        val fragment = Fragment.instantiate(this, MakeupProductsFragment::class.java.name) as MakeupProductsFragment
        fragment.makeupProductCallback = this
        fragment.makeupSubCategorySelected = subCategory
        // The product list receives the position the presenter reports for this category type.
        fragment.productPosition = presenter.getPositionOfProduct(subCategory.categoryType)
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.activity_sg_magic_mirror_fragment_productCollection, fragment)
        ft.commit()
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).visibility = View.INVISIBLE
    }

    /*****************************************************************************************************************
     *                                      MakeupProductsFragment.MakeupProductCallback Implementation             *
     *****************************************************************************************************************/

    override fun displayProductDetails(product: Product, productName: String) {
        val intent = Intent(this, ProductItemDetailsActivity::class.java)
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("selected_product", product as Parcelable)
        intent.putExtra("product_name", productName)
        startActivity(intent)
    }

    override fun productSelected(position: Int, categoryType: String, selectedProduct: SGItemContainer) {
        // The analytics event is sent before the presenter updates its selection.
        EventLogger.sendProductEvent(selectedProduct, firebaseAnalytics)
        presenter.productSelected(position, categoryType, selectedProduct)
    }

    override fun productDeselected(categoryType: String) {
        presenter.productDeselected(categoryType)
    }

    override fun applyEffect(skuItem: SkuItemInfo) {
        // Makeup product effects go to the main fragment only while the Makeup tab is selected; in
        // the Looks tab they are ignored.
        if (findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected && fragment is MagicCameraFragment) {
            (fragment as MagicCameraFragment).applyEffect(skuItem)
        } else if (findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected && fragment is MagicImageFragment) {
            (fragment as MagicImageFragment).applyEffect(skuItem)
        }
    }

    override fun clearAppliedEffect(effect: MakeupEffect) {
        if (findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected && fragment is MagicCameraFragment) {
            (fragment as MagicCameraFragment).clearAppliedEffect(effect)
        } else if (findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected && fragment is MagicImageFragment) {
            (fragment as MagicImageFragment).clearAppliedEffect(effect)
        }
    }

    /*****************************************************************************************************************
     *                                            MagicCameraFragment.PictureTakenCallback Interface                     *
     *****************************************************************************************************************/

    override fun onPictureTaken(byteArray: ByteArray, appliedLooks: ArrayList<LookDetail>) {
        // Passes null for the Camera because the image arrives as bytes from the fragment and not
        // from a Camera callback.
        mPicture.onPictureTaken(byteArray, null, appliedLooks)
    }

    /*****************************************************************************************************************
     *                                      MakeupLooksAdapter.MakeupLookSelectionCallback Implementation           *
     *****************************************************************************************************************/

    override fun onMakeupLookSelected(lookInfo: LookInfo) {
        EventLogger.sendLookEvent(lookInfo, firebaseAnalytics)
        // Each look selection is logged, but it is applied only while the Looks tab is selected.
        if (findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected && fragment is MagicCameraFragment) {
            (fragment as MagicCameraFragment).applyLook(lookInfo)
        } else if (findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected && fragment is MagicImageFragment) {
            (fragment as MagicImageFragment).applyLook(lookInfo)
        }
    }

    override fun onPictureSaved(currentPhotoPath: String) {
        Toast.makeText(applicationContext, getString(R.string.picture_saved_to_device), Toast.LENGTH_SHORT).show()
        // After the toast, the file is announced to the media scanner.
        galleryAddPic(currentPhotoPath)
    }

    override fun onRetrieved(productIds: List<String>) {
        presenter.retrievedProductIds(productIds)
    }

    override fun showEmptyLooksMessage() {
        // The country text is appended directly to the end of the localized message.
        Util.showDialogOK(this, getString(R.string.looks_not_available) + Util.getLookMessageCountry())
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE

        // FLAG_NOT_TOUCHABLE blocks every touch on the window while the spinner shows; hideSpinner
        // must run, or the screen stays unresponsive.
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Reuses the spinner overlay to show the error: the text turns accent-colored and the progress
     * bar is hidden. The container and the touch block stay in place until hideSpinner.
     */
    override fun showErrorMessage(error: String) {
        findViewById<TextView>(R.id.loading_spinner_text).text = error
        findViewById<TextView>(R.id.loading_spinner_text).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ProgressBar>(R.id.loading_spinner_progressBar).visibility = View.INVISIBLE
    }

    /*****************************************************************************************************************
     *                                            Util Private Functions                                             *
     *****************************************************************************************************************/

    private fun galleryAddPic(currentPhotoPath: String) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE for the saved file lets gallery apps index
        // it.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = Uri.fromFile(File(currentPhotoPath))
        sendBroadcast(mediaScanIntent)
    }

    /*****************************************************************************************************************
     *                                            View Setup                                                         *
     *****************************************************************************************************************/

    private fun setupUI() {
        setupControlPanel()

        findViewById<ImageView>(R.id.activity_sg_magic_mirror_removeAllMakeup).setOnClickListener {
            // On OK, the panel for the active tab is rebuilt, and then the effects are cleared in
            // the presenter and in the main fragment. The empty second lambda makes Cancel do
            // nothing.
            Util.showDialog_OKCancel(this, getString(R.string.confirmation), getString(R.string.remove_all_makeup),
                    {
                        if (findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected) {
                            setupMakeupCategories()
                        } else if (findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected) {
                            setupMakeupLooks()
                        }
                        clearAppliedEffects()
                    },
                    {})
        }
        findViewById<ImageView>(R.id.activity_sg_magic_mirror_btnBack).setOnClickListener {
            onBackPressed()
        }

        // The `!!` throws if the theme provides no action bar.
        supportActionBar!!.hide()

        // Hide the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    internal fun clearAppliedEffects() {
        // The presenter's record of applied effects is cleared first, then the rendering in
        // whichever main fragment is showing.
        presenter.clearAppliedEffects()
        if (fragment is MagicCameraFragment) {
            (fragment as MagicCameraFragment).clearAppliedEffects()
        } else if (fragment is MagicImageFragment) {
            (fragment as MagicImageFragment).clearAppliedEffects()
        }
    }

    internal fun setupMakeupCategories() {
        val fragment = Fragment.instantiate(this, MakeupCategoriesFragment::class.java.name) as MakeupCategoriesFragment
        fragment.callback = this
        // The preselection is passed once and then cleared, so later returns to the categories
        // panel start with nothing selected.
        fragment.selectedCategory = selectedCategory
        fragment.isCameraMode = isCameraMode
        selectedCategory = ""
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.activity_sg_magic_mirror_fragment_productCollection, fragment)
        ft.commit()
        // At the top level the back arrow is hidden and the last-picture thumbnail is shown, which
        // is the reverse of the sub-category and product panels.
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).visibility = View.VISIBLE
    }

    private fun setupMakeupSubCategories() {
        // Unlike onMakeupCategorySelected, this version assigns no category to the fragment and
        // leaves the panel buttons in the top-level state.
        val fragment = Fragment.instantiate(this, MakeupSubCategoriesFragment::class.java.name) as MakeupSubCategoriesFragment
        fragment.callback = this
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.activity_sg_magic_mirror_fragment_productCollection, fragment)
        ft.commit()
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).visibility = View.VISIBLE
    }


    internal fun setupMakeupLooks() {
        // The looks panel is placed in the same container as the makeup panels, so only one of
        // them is visible at a time.
        val fragment = Fragment.instantiate(this, MakeupLooksFragment::class.java.name) as MakeupLooksFragment
        fragment.callback = this
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.activity_sg_magic_mirror_fragment_productCollection, fragment)
        ft.commit()
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).visibility = View.VISIBLE
    }

    /*****************************************************************************************************************
     *                                            Control Panel Setup                                                *
     *****************************************************************************************************************/

    private fun setupControlPanel() {
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnTakePicture).setOnClickListener {
            Log.d(TAG, "--> Taking picture...")
            // The sound plays before the mode check, so it also plays in image mode, where the
            // on-screen bitmap is copied instead of captured.
            shutterSound.play(MediaActionSound.SHUTTER_CLICK)
            if (fragment is MagicCameraFragment){
                (fragment as MagicCameraFragment).takePicture(ArrayList())
            } else if (fragment is MagicImageFragment)  {
                // In image mode the displayed photo becomes the picture taken, and the presenter
                // is told to show it.
                Util.imagesTaken = (findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto).drawable as BitmapDrawable).bitmap
                presenter.showPictureTaken()
            }
        }
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnUploadPhoto).setOnClickListener {
            // Only the still-image fragment can open the photo picker; in camera mode the click is
            // ignored.
            if (fragment is MagicImageFragment) {
                (fragment as MagicImageFragment).showPhotoPicker()
            }
        }
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnSwapCamera).setOnClickListener {
            Log.d(TAG, "--> Swapping camera...")
        }
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).setOnClickListener {
            Log.d(TAG, "--> To ImageTaken Activity...")
            // Opens the last picture only if one is held, and passes an empty looks list.
            if (Util.imagesTaken != null) {
                val intent = Intent(this, ImageTakenActivity::class.java)
                intent.putParcelableArrayListExtra("applied_looks", ArrayList<LookDetail>())
                startActivity(intent)
            }
        }
        findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnBackToCategories).setOnClickListener {
            Log.d(TAG, "--> Back To Product Categories")
            setupMakeupCategories()
        }
        findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).setOnClickListener {
            // Clicks on the tab that is already selected are ignored, so the presenter is not
            // asked to switch to it again.
            if (!findViewById<Button>(R.id.activity_sg_mirror_btnMakeUp).isSelected) {
                Log.d(TAG, "--> Switch to makeup mode...")
                presenter.onMakeupButtonClicked()
            }
        }
        findViewById<Button>(R.id.activity_sg_mirror_btnLooks).setOnClickListener {
            if (!findViewById<Button>(R.id.activity_sg_mirror_btnLooks).isSelected) {
                Log.d(TAG, "--> Switch to looks mode...")
                presenter.onLooksButtonClicked()
            }
        }
        findViewById<ImageView>(R.id.activity_sg_magic_mirror_btnLookDetails).setOnClickListener {
            // The presenter decides what happens next; showAppliedLooks above is the view method
            // that acts on applied looks.
            presenter.showAppliedLooks()
        }
    }

    /*****************************************************************************************************************
     *                                            MyPictureCallback Implementation                                   *
     *****************************************************************************************************************/

    private class MyPictureCallback (private val weakRef: WeakReference<SGMagicMirrorActivity>) : Camera.PictureCallback {

        /**
         * Set by the two-argument onPictureTaken and read by the three-argument overload's
         * UI-thread block, so that block depends on the decode having succeeded first.
         */
        private lateinit var scaledBitmap : Bitmap

        /**
         * Decodes the JPEG-style bytes, copies them through an identity Matrix into a bitmap of
         * the same size, and stores that full-size bitmap in Util.imagesTaken. It then scales it
         * to the last-picture button's current size for the thumbnail. The button must already be
         * laid out with a nonzero width and height, because createScaledBitmap rejects a size of
         * zero.
         */
        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
            val activity = weakRef.get() ?: return
            val matrix = Matrix()
            val width = activity.findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).width
            val height = activity.findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).height
            if (data != null) {
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                val bitmapSource = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                Util.imagesTaken = bitmapSource
                scaledBitmap = Bitmap.createScaledBitmap(bitmapSource, width, height, true)
            } else {
                // Null data stops here with an exception, so neither Util.imagesTaken nor
                // scaledBitmap is updated.
                throw NullPointerException()
            }
        }

        /**
         * Runs the decode first, so that Util.imagesTaken and scaledBitmap are ready for either
         * branch. A non-empty looks list opens LookDetailsActivity with those looks. An empty list
         * puts the thumbnail on the last-picture button and asks the presenter to show the
         * picture.
         */
        fun onPictureTaken (data: ByteArray?, camera: Camera?, appliedLooks: ArrayList<LookDetail>) {
            val activity = weakRef.get() ?: return
            this.onPictureTaken(data,camera)
            if (!appliedLooks.isEmpty()){
                // Show Look Details
                val intent = Intent(activity, LookDetailsActivity::class.java)
                intent.putParcelableArrayListExtra("applied_looks", appliedLooks)
                activity.startActivity(intent)
            } else {
                // The thumbnail and presenter updates are posted to the main thread, because this
                // callback may be called from another thread.
                activity.runOnUiThread {
                    activity.findViewById<ImageButton>(R.id.activity_sg_magic_mirror_btnLastPicture).setImageBitmap(scaledBitmap)
                    activity.presenter.showPictureTaken()
                }
            }
        }
    }
}
