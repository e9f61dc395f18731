/*
 * Opens LookDetailsActivity with two LookDetail entries from the loaded catalogue. It checks that
 * the recycler shows one row per entry, in order, each with the product name, a SKU and price
 * line, the category name, and a swatch filled with the entry's color. Tapping the second row must
 * start ProductItemDetailsActivity with that row's Product and name, which shows the click maps to
 * the right index.
 */
package com.norralia.android.senelooks.lookDetails

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.productItemDetails.ProductItemDetailsActivity
import com.norralia.android.senelooks.sgMagicMirror.Mirror
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Look details: the products applied in the mirror, one row each, a row opening its product. */
@RunWith(RobolectricTestRunner::class)
class LookDetailsActivityTest {

    @Test
    fun listsTheAppliedProductsAndARowOpensItsDetails() {
        // Must run first, because the catalogue lookups below use !! and throw on a missing key.
        Mirror.loadCatalogue()
        val red = SeneCatalog.products["lipstick-red-01"]!!
        val brown = SeneCatalog.products["eyebrow-brown-01"]!!
        val looks = arrayListOf(
            LookDetail(red, "Red", R.drawable.makeup_cat_lips, "LipSense", listOf(0xFFB3122E.toInt()), 0),
            LookDetail(brown, "Brown", R.drawable.makeup_cat_brow, "BrowSense", listOf(0xFF5A3B28.toInt()), -1))
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(LookDetailsActivity::class.java,
            Intent(app, LookDetailsActivity::class.java).putParcelableArrayListExtra(LookDetailsActivity.APPLIED_LOOKS, looks)).setup().get()

        val rows = Mirror.cells(activity.findViewById<RecyclerView>(R.id.activity_look_details_product_list))
        assertEquals(2, rows.size)
        fun text(row: Int, id: Int) = rows[row].findViewById<TextView>(id).text.toString()
        assertEquals(listOf("LipSense Liquid Lip Color Red", "BrowSense Liquid Brow Color Brown"), rows.indices.map { text(it, R.id.cell_look_details_product_name) })
        // Each details line is "SKU #", then the catalogue key, a bar, and the price with two
        // decimals. Both products here cost 25.00.
        assertEquals(listOf("SKU #lipstick-red-01 | 25.00", "SKU #eyebrow-brown-01 | 25.00"), rows.indices.map { text(it, R.id.cell_look_details_product_details) })
        assertEquals(listOf("LipSense", "BrowSense"), rows.indices.map { text(it, R.id.cell_look_details_product_category_name) })
        // The swatch is a GradientDrawable filled with the single color given in each LookDetail's
        // list, so that list decides the color, not the category art.
        assertEquals(listOf(0xFFB3122E.toInt(), 0xFF5A3B28.toInt()), rows.map {
            (it.findViewById<ImageView>(R.id.cell_look_details_product_color).background as GradientDrawable).color!!.defaultColor })

        rows[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProductItemDetailsActivity::class.java.name, started.component!!.className)
        // The extra must equal the catalogue's Product, so Product's equals decides this check.
        @Suppress("DEPRECATION") val product = started.getParcelableExtra<Product>("selected_product")
        assertEquals(brown, product)
        assertEquals("BrowSense Liquid Brow Color Brown", started.getStringExtra("product_name"))
    }
}
