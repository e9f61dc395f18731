/*
 * Opens the mirror in photo mode with LipSense preselected, uploads a photo and waits for it to be
 * shown. It checks the product panel: a clear cell, then one swatch per LipSense SKU in catalogue
 * order. Tapping the first swatch must move the centre pixel toward that SKU's colour and leave
 * the corner pixel unchanged, and it must set the product name and a badge of 1. Tapping the clear
 * cell must restore the original bitmap and the category name.
 */
package com.norralia.android.senelooks.sgMagicMirror

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Photo mode: an uploaded photo, a product applied to it from a preselected category, then cleared. */
@RunWith(RobolectricTestRunner::class)
class MirrorPhotoProductTest {

    /**
     * Sums the absolute red, green and blue differences and ignores alpha, giving 0 to 765; for
     * example (10,20,30) against (13,18,30) gives 3+2+0 = 5.
     */
    private fun distance(a: Int, b: Int) =
        Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b))

    @Test
    fun aProductTapColoursTheUploadedFaceAndClearRemovesIt() {
        Mirror.loadCatalogue()
        Mirror.initSdk()
        val activity = Mirror.open(cameraMode = false, category = "LipSense\u00AE").get()
        // The fragment in the root container must already have created its view before the photo
        // is uploaded.
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.rootFragmentContainer)!!.view)
        val photo = Mirror.photo()
        Mirror.upload(activity, photo)
        val photoView = activity.findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto)
        fun shown(): Bitmap = (photoView.drawable as BitmapDrawable).bitmap
        TestSdk.idleUntil { shown().sameAs(photo) }

        // The preselected category opens its products directly: the clear cell, then one swatch per product.
        val lipSense = SeneCatalog.makeupCategories.single { it.categoryType == "LipSense" }.subCategories.single().categorySkuItemContainers
        assertEquals("LipSense\u00AE", activity.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text.toString())
        val cells = Mirror.cells(activity.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories))
        // The extra cell is the clear cell; four SKUs would give five cells.
        assertEquals(lipSense.size + 1, cells.size)
        // drop(1) skips the clear cell; each swatch's GradientDrawable fill must equal colour 0 of
        // the SKU in the same position.
        assertEquals(lipSense.map { it.skuItemInfo.colors[0] }, cells.drop(1).map {
            (it.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).background as GradientDrawable).color!!.defaultColor })

        cells[1].findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).performClick()
        TestSdk.idleUntil { !shown().sameAs(photo) }
        val colour = lipSense[0].skuItemInfo.colors[0]
        val centre = shown().getPixel(photo.width / 2, photo.height / 2)
        // Passes only if the tapped product brings the centre closer to its colour than the
        // original centre pixel was; the string is the failure message.
        assertTrue("centre moves toward the product colour", distance(centre, colour) < distance(photo.getPixel(photo.width / 2, photo.height / 2), colour))
        // The corner pixel is untouched, so the product only recolours part of the photo.
        assertEquals(photo.getPixel(0, 0), shown().getPixel(0, 0))
        assertEquals(lipSense[0].product.productName, activity.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.activity_sg_magic_mirror_lookDetailsBadge).text.toString())

        // Cell 0 is the clear cell; the cells are read from the recycler again before it is
        // tapped.
        Mirror.cells(activity.findViewById(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories))[0]
            .findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).performClick()
        // Clearing must restore pixels identical to the uploaded photo, not just similar ones.
        TestSdk.idleUntil { shown().sameAs(photo) }
        assertEquals("LipSense\u00AE", activity.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text.toString())
    }
}
