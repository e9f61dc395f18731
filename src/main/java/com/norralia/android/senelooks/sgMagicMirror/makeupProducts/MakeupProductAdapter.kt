/*
 * Backs a horizontal-style list of makeup color swatches for one sub category, with an extra
 * "clear" cell at adapter position 0 followed by one swatch per SKU container. Tapping a swatch
 * reports it to the fragment callback, applies its effect, pushes thumbnail, name and position to
 * the product callback, and remembers it as the selection. Tapping the clear cell removes that
 * effect and forgets the selection. Each change calls notifyDataSetChanged so every cell rebinds
 * and the selection border follows the saved container.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupProducts

import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.SGItemContainer
import com.norralia.android.senelooks.models.SGMakeupSubCategory

class MakeupProductAdapter(private val makeupProductCallback: MakeupProductsFragment.MakeupProductCallback, private val productCallback: ProductCallback, private val makeupSubCategorySelected: SGMakeupSubCategory) : RecyclerView.Adapter<MakeupProductAdapter.ViewHolder>() {

    /**
     * Currently selected container; null means nothing is selected. Set by onPositionClicked,
     * reset by the clear cell, and read on every bind to decide which swatch shows its border.
     */
    private var makeupItemContainer: SGItemContainer? = null
    private val TAG = MakeupProductAdapter::class.java.simpleName

    class ViewHolder(val cellView: View): RecyclerView.ViewHolder(cellView)

    interface ProductCallback {
        fun setSelectedProductName(name: String)
        fun setSelectedProductThumbnail(url: String)
        fun setSelectedProductThumbnailUnavailable()
        fun setSelectedProductPosition(position: Int)
        fun clearSelectedProduct(effect: MakeupEffect, categoryType: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val currentView = LayoutInflater.from(parent.context).inflate(R.layout.cell_makeup_category_product, null)
        return ViewHolder(currentView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Position 0 is the clear cell, so it never maps to a SKU; the early return skips the
        // swatch binding below.
        if (position == 0) {
            holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_borderProductHexColor).visibility = View.INVISIBLE
            holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).setBackgroundResource(R.drawable.ico_clear_color)
            holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).setOnClickListener(View.OnClickListener {

                Log.d(TAG, "--> Clear current product color")

                //Clear the saved product
                makeupItemContainer?.let {
                    // The saved effect is read before the field is nulled, since it is needed to
                    // remove that effect. When nothing is selected, the let body is skipped and
                    // only the position reset and rebind run.
                    productCallback.clearSelectedProduct(makeupItemContainer!!.effect, makeupSubCategorySelected.categoryType)
                    makeupItemContainer = null
                }

                //Clear the current set image
                productCallback.setSelectedProductPosition(-1)

                // Rebinding every cell hides the border on whichever swatch was previously
                // selected.
                notifyDataSetChanged()
            })
            return
        }

        // Adapter positions are shifted by one for the clear cell, e.g. position 3 reads SKU index
        // 2.
        val skuInfo = makeupSubCategorySelected.categorySkuItemContainers[position - 1]

        holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).setBackgroundResource(R.drawable.round_background)
        // mutate() gives this view its own drawable state, so setting the color does not tint
        // other swatches sharing the same background resource.
        val drawable = holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).background.mutate() as GradientDrawable
        // Only the first color of the SKU is shown on the swatch.
        drawable.setColor(skuInfo.skuItemInfo.colors[0])
        holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_imgBtnProductHexColor).setOnClickListener(View.OnClickListener {

            makeupProductCallback.productSelected(position - 1, makeupSubCategorySelected.categoryType, skuInfo)

            onPositionClicked(position - 1)
        })

        // Border is shown only when this SKU matches the saved one; with no saved selection the
        // check is false.
        if (isSameProduct(skuInfo.skuItemInfo, makeupItemContainer?.skuItemInfo)) {
            holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_borderProductHexColor).visibility = View.VISIBLE
        }
        else {
            holder.cellView.findViewById<View>(R.id.cell_makeup_category_product_borderProductHexColor).visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        // One extra cell for the clear button, e.g. 4 SKUs give 5 cells.
        return makeupSubCategorySelected.categorySkuItemContainers.size + 1 // Add one so that we can add a "clear" color button
    }


    /**
     * onPositionClicked()
     * - Responsible for setting and saving product data
     * - Sets selected thumbnail image through the callback, or marks it unavailable
     * - Sets selected item product name
     * - Applies color to product selected
     * - Sets current product position
     *
     * @param position index of the selected product in the sub category
     */
    fun onPositionClicked(position: Int) {

        // Takes a SKU list index, not an adapter position, so callers subtract the clear-cell
        // offset first.
        val skuItemContainer = makeupSubCategorySelected.categorySkuItemContainers[position]
        Log.d(TAG, "--> Current product selected: ${skuItemContainer.skuItemInfo.name} - ${skuItemContainer.skuItemInfo.colorNumber}")

        makeupProductCallback.applyEffect(skuItemContainer.skuItemInfo)

        val productImageUrl = skuItemContainer.product.productImage
        // An empty image URL is reported as an unavailable thumbnail rather than passed on.
        if (productImageUrl.length > 0) {
            productCallback.setSelectedProductThumbnail(productImageUrl)
        }
        else {
            productCallback.setSelectedProductThumbnailUnavailable()
        }
        productCallback.setSelectedProductPosition(position)
        productCallback.setSelectedProductName(skuItemContainer.product.productName)

        // Saved after the callbacks, then a full rebind moves the border to this swatch.
        makeupItemContainer = skuItemContainer
        notifyDataSetChanged()
    }

    private fun isSameProduct(product1: SkuItemInfo?, product2: SkuItemInfo?): Boolean {
        // Both skuGuid and guid must match; a null on either side gives false.
        return (product1?.let { p1 -> product2?.let { p2 -> (p1.skuGuid == p2.skuGuid) && (p1.guid == p2.guid) } } ?: false)
    }
}
