/*
 * Checks ProductItemDetailsActivity for one backend product, started with the product and its name
 * as extras. The catalogue is first loaded into SeneCatalog through Mirror.loadCatalogue. The test
 * reads the shown texts and the loaded image width, and toggles the details and ingredients
 * sections. It then follows the distributor button's intent into a real MainActivity to see which
 * tab that activity selects.
 */
package com.norralia.android.senelooks.productItemDetails

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.sgMagicMirror.Mirror
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Product details as the mirror and look details open it, for a backend product. */
@RunWith(RobolectricTestRunner::class)
class ProductItemDetailsActivityTest {

    @Test
    fun showsTheProductTogglesItsTextsAndLeadsToTheDistributorTab() {
        // Fills SeneCatalog.products with the product list; the lookup below fails with !! if this
        // SKU is missing from the backend data.
        Mirror.loadCatalogue()
        val product = SeneCatalog.products["lipstick-red-01"]!!
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ProductItemDetailsActivity::class.java, Intent(app, ProductItemDetailsActivity::class.java)
            .putExtra("selected_product", product).putExtra("product_name", product.productName)).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id)

        assertEquals("LipSense Liquid Lip Color Red", text(R.id.activity_product_item_details_textViewName).text.toString())
        assertEquals("SKU #lipstick-red-01", text(R.id.activity_product_item_details_textViewSku).text.toString())
        // The price is shown with two decimals and the currency code.
        assertEquals("$25.00 USD", text(R.id.activity_product_item_details_textViewCost).text.toString())
        assertEquals("Long-lasting liquid lip color in a true red.", text(R.id.activity_product_item_details_textViewDetailContent).text.toString())
        assertEquals("Isododecane, Alcohol Denat., Dimethicone, Iron Oxides", text(R.id.activity_product_item_details_textViewIngredientContent).text.toString())
        // The product image comes from the backend, sized to 500 px.
        val image = activity.findViewById<ImageView>(R.id.activity_product_item_details_imageViewImage)
        // Uses idleUntil's default limit while the image downloads.
        TestSdk.idleUntil { image.drawable is BitmapDrawable }
        // Only the width is checked, since the image is sized to 500 px wide.
        assertEquals(500, (image.drawable as BitmapDrawable).bitmap.width)

        val details = text(R.id.activity_product_item_details_textViewDetailContent)
        val ingredients = text(R.id.activity_product_item_details_textViewIngredientContent)
        // Both sections start collapsed; each click group toggles only its own section, so opening
        // the ingredients leaves the details open, and closing the details leaves the ingredients
        // open.
        assertEquals(View.GONE, details.visibility)
        activity.findViewById<View>(R.id.activity_product_item_details_detailsClickGroup).performClick()
        assertEquals(View.VISIBLE, details.visibility)
        activity.findViewById<View>(R.id.activity_product_item_details_ingredientsClickGroup).performClick()
        assertEquals(View.VISIBLE, ingredients.visibility)
        activity.findViewById<View>(R.id.activity_product_item_details_detailsClickGroup).performClick()
        assertEquals(View.GONE, details.visibility)
        assertEquals(View.VISIBLE, ingredients.visibility)

        // No distributor chosen yet: the button offers to find one, and opens the distributor tab.
        val button = activity.findViewById<Button>(R.id.activity_product_item_details_btnDistributorSenesite)
        assertEquals(app.getString(R.string.find_my_distributor), button.text.toString())
        button.performClick()
        // The intent the button started is captured and then built into a real MainActivity, so
        // any extras the button adds are what decide the selected tab.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        // The bottom bar opens on the my-distributor tab instead of the default one.
        assertEquals(R.id.tabbar_my_distributor, main.findViewById<BottomNavigationView>(R.id.activity_main_tabbarBottomNav).selectedItemId)
    }
}
