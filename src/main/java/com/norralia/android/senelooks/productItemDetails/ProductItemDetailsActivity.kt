/*
 * Shows one product's detail screen and handles the tap that opens the distributor view. onCreate
 * reads a Product and a display name from the launching intent, or else from saved state, and
 * hands them to ProductItemDetailsPresenter. That presenter's constructor at once calls back the
 * ProductItemDetailsView setters implemented here, so the layout must be inflated first. Taps on
 * the details and ingredients headers go to the presenter, which picks the expand or collapse
 * method. onSaveInstanceState writes the same two keys onCreate reads.
 */
package com.norralia.android.senelooks.productItemDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.squareup.picasso.Picasso

class ProductItemDetailsActivity: Activity(), ProductItemDetailsView {

    /**
     * Assigned at the end of onCreate; the listeners from setupUI read it only when a header is
     * tapped.
     */
    private lateinit var presenter: ProductItemDetailsPresenter
    private lateinit var product: Product
    /**
     * Starts empty, so a missing "product_name" value shows an empty name.
     */
    private var productName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_item_details)
        setupUI()

        // Intent extras win over saved state; the saved bundle is read only when the activity has
        // no extras.
        if (intent.extras != null) {
            product = intent.getParcelableExtra<Product?>("selected_product") as Product
            productName = intent.getStringExtra("product_name") ?: ""
        }
        else if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable("selected_product")!!
            productName = savedInstanceState.getString("product_name") ?: ""
        }

        // A distributor id of 0 switches the button label to the find-my-distributor text; any
        // other id keeps the layout's label. Either way the button opens MainActivity with
        // show_distributor set to true.
        if (SharedPreferencesUtil.getDistId(this) == 0)
            (findViewById<Button>(R.id.activity_product_item_details_btnDistributorSenesite)).text = getString(R.string.find_my_distributor)
        findViewById<Button>(R.id.activity_product_item_details_btnDistributorSenesite).setOnClickListener {
            val i = Intent(this, MainActivity::class.java)
            i.putExtra("show_distributor", true)
            this.startActivity(i)
        }

        // Built last because its constructor calls the view setters right away, which need the
        // content view and the product loaded above.
        presenter = ProductItemDetailsPresenter(this, product, productName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys onCreate reads, so the restore branch finds both values.
        outState.putParcelable("selected_product", product)
        outState.putString("product_name", productName)
    }

    override fun setImage(imageUrl: String) {
        // Picasso loads the URL in the background and scales the result to 500 by 500 pixels
        // before placing it in the image view.
        val imageSize = 500
        Picasso
                .with(applicationContext)
                .load(imageUrl)
                .resize(imageSize, imageSize)
                .into(findViewById<ImageView>(R.id.activity_product_item_details_imageViewImage))
    }

    override fun setImageNotAvailable() {
        findViewById<ImageView>(R.id.activity_product_item_details_imageViewImage).setImageResource(R.drawable.img_image_not_available)
    }

    override fun setName(name: String) {
        findViewById<TextView>(R.id.activity_product_item_details_textViewName).text = name
    }

    override fun setSku(sku: String) {
        findViewById<TextView>(R.id.activity_product_item_details_textViewSku).text = sku
    }

    override fun setCost(cost: String) {
        findViewById<TextView>(R.id.activity_product_item_details_textViewCost).text = cost
    }

    override fun setDetails(details: String) {
        findViewById<TextView>(R.id.activity_product_item_details_textViewDetailContent).text = details
    }

    override fun setIngredients(ingredients: String) {
        findViewById<TextView>(R.id.activity_product_item_details_textViewIngredientContent).text = ingredients
    }

    override fun expandDetails() {
        findViewById<TextView>(R.id.activity_product_item_details_textViewDetailContent).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_product_item_details_textViewDetailArrow).setImageResource(R.drawable.ic_arrow_drop_up)
    }

    override fun collapseDetails() {
        // GONE frees the text's layout space, and the arrow turns to point down, the reverse of
        // expandDetails.
        findViewById<TextView>(R.id.activity_product_item_details_textViewDetailContent).visibility = View.GONE
        findViewById<ImageView>(R.id.activity_product_item_details_textViewDetailArrow).setImageResource(R.drawable.ic_arrow_drop_down)
    }

    override fun expandIngredients() {
        findViewById<TextView>(R.id.activity_product_item_details_textViewIngredientContent).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_product_item_details_textViewIngredientArrow).setImageResource(R.drawable.ic_arrow_drop_up)
    }

    override fun collapseIngredients() {
        findViewById<TextView>(R.id.activity_product_item_details_textViewIngredientContent).visibility = View.GONE
        findViewById<ImageView>(R.id.activity_product_item_details_textViewIngredientArrow).setImageResource(R.drawable.ic_arrow_drop_down)
    }

    private fun setupUI() {
        // Each whole header group is clickable and only passes the tap on; the presenter tracks
        // whether the section is open.
        findViewById<LinearLayout>(R.id.activity_product_item_details_detailsClickGroup).setOnClickListener({ presenter.onDetailsClicked() })
        findViewById<LinearLayout>(R.id.activity_product_item_details_ingredientsClickGroup).setOnClickListener({ presenter.onIngredientsClicked() })
    }

}
