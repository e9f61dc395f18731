package com.norralia.android.senelooks.sgMagicMirror

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.models.LookDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Photo mode: the category panel lists the categories the backend's products and the SDK's SKUs share; lip products replace each other. */
@RunWith(RobolectricTestRunner::class)
class MirrorPhotoCategoriesTest {

    @Test
    fun theCategoryPanelListsTheSharedCategoriesAndLipProductsReplaceEachOther() {
        Mirror.loadCatalogue()
        Mirror.initSdk()
        val activity = Mirror.open(cameraMode = false).get()

        // Foundation SKUs have no category in the app; Lip Balm and Powder have no SKUs.
        val cells = Mirror.cells(activity.findViewById<RecyclerView>(R.id.fragment_makeup_categories_recyclerViewMakeupCategories))
        assertEquals(listOf("LipSense\u00AE", "LipGloss", "BlushSense\u00AE", "ShadowSense\u00AE", "EyeSense\u00AE", "LashSense\u00AE", "BrowSense\u00AE", "LinerSense\u00AE"),
            cells.map { it.findViewById<TextView>(R.id.cell_makeup_category_txtViewCategoryName).text.toString() })

        cells[1].performClick()
        TestSdk.idleUntil { activity.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName) != null }
        assertEquals("LipGloss", activity.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text.toString())
        // The clear cell and the one gloss.
        assertEquals(2, pick(activity, 1))
        assertEquals("1", badge(activity))

        // A LipSense colour replaces the gloss; an eye shadow adds to it.
        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnBackToCategories).performClick()
        openCategory(activity, 0)
        pick(activity, 1)
        assertEquals("1", badge(activity))
        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnBackToCategories).performClick()
        openCategory(activity, 3)
        pick(activity, 1)
        assertEquals("2", badge(activity))

        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnLookDetails).performClick()
        @Suppress("DEPRECATION") val applied = shadowOf(activity).nextStartedActivity.getParcelableArrayListExtra<LookDetail>("applied_looks")!!
        val lipSense = SeneCatalog.makeupCategories.first { it.categoryType == "LipSense" }.subCategories[0].categorySkuItemContainers[0]
        assertEquals(setOf(lipSense.product.itemNumber, "eyeshadow-bronze-01"), applied.map { it.product.itemNumber }.toSet())
    }

    private fun badge(activity: SGMagicMirrorActivity) = activity.findViewById<TextView>(R.id.activity_sg_magic_mirror_lookDetailsBadge).text.toString()

    private fun openCategory(activity: SGMagicMirrorActivity, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        Mirror.cells(activity.findViewById(R.id.fragment_makeup_categories_recyclerViewMakeupCategories))[position].performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the product cell at [position] of the open products panel; returns the panel's cell count. */
    private fun pick(activity: SGMagicMirrorActivity, position: Int): Int {
        val cells = Mirror.cells(activity.findViewById(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories))
        cells[position].findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return cells.size
    }
}
