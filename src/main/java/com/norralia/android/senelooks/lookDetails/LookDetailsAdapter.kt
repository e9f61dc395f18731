/*
 * Binds each applied look to a row showing its product image, name, SKU and price, category icon
 * and name, and a color swatch. The activity fills the list through setLooks, and rows from one
 * layout are bound by position. Tapping a row opens the product detail screen for that look's
 * product.
 */
package com.norralia.android.senelooks.lookDetails

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.productItemDetails.ProductItemDetailsActivity
import com.norralia.android.senelooks.utilities.Util
import com.squareup.picasso.Picasso

class LookDetailsAdapter(): RecyclerView.Adapter<LookDetailsAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: only setLooks adds to it, and getItemCount reads its size.
     */
    private val appliedLooks: MutableList<LookDetail> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
        val layout = R.layout.cell_look_details

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(layout, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        val categoryImage = view.findViewById<ImageView>(R.id.cell_look_details_product_category_icon)
        val categoryType = view.findViewById<TextView>(R.id.cell_look_details_product_category_name)
        val productName = view.findViewById<TextView>(R.id.cell_look_details_product_name)
        val productDetails = view.findViewById<TextView>(R.id.cell_look_details_product_details)
        val productImage = view.findViewById<ImageView>(R.id.cell_look_details_product_image)
        val productColor = view.findViewById<ImageView>(R.id.cell_look_details_product_color)

        val lookDetail = appliedLooks[position]
        val product = lookDetail.product
        // Product Image
        if (product.productImage.isNotEmpty()) {
            Picasso.with(view.context).load(product.productImage).into(productImage)
        }

        productName.text = product.productName
        // For item 123 this gives "SKU #123 | <symbol> <price>" in Hong Kong and "SKU #123 |
        // <price>" elsewhere, with the price from Util.formatBigDecimal.
        var productDetailsText = if (Util.isHongKong()) {
            "SKU #${product.itemNumber} | ${Util.getCurrencySymbol()} ${
                Util.formatBigDecimal(
                    product.productPrice
                )
            }"
        } else {
            "SKU #${product.itemNumber} | ${Util.formatBigDecimal(product.productPrice)}"
        }

        productDetails.text = productDetailsText
        categoryImage.setImageResource(lookDetail.categoryResourceId)
        categoryType.text = lookDetail.categoryType


        // Product Color
        productColor.setBackgroundResource(R.drawable.round_background)
        // mutate gives this view its own drawable state, so setting the color does not tint other
        // views that use the round_background resource.
        val background = productColor.background.mutate() as GradientDrawable
        // Needs at least one color, and only the first one is shown.
        background.setColor(lookDetail.colors[0])

        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(view.context, ProductItemDetailsActivity::class.java)
                // The product is passed as an intent extra, so its type must be Parcelable or
                // Serializable; the name goes separately under product_name.
                intent.putExtra("selected_product", product)
                intent.putExtra("product_name", lookDetail.product.productName)
                view.context.startActivity(intent)
            }
        })
    }

    override fun getItemCount(): Int {
        return appliedLooks.size
    }

    fun setLooks(loadedLooks: List<LookDetail>) {
        // Appends rather than replaces, so two calls show both lists; notifyDataSetChanged then
        // redraws every row.
        appliedLooks.addAll(loadedLooks)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
}
