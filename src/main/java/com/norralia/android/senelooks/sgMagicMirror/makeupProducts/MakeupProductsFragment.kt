/*
 * Shows a horizontal list of makeup products for one subcategory, with a thumbnail button and a
 * name label for the chosen product. The adapter reports a selection back through the
 * ProductCallback methods, which update the thumbnail, the label and the stored position. Actions
 * that reach beyond this fragment, such as clearing an effect, deselecting or showing product
 * details, go through makeupProductCallback. Both makeupSubCategorySelected and
 * makeupProductCallback must be assigned before the view is created, because setupFragment reads
 * both.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupProducts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuItemInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.SGItemContainer
import com.norralia.android.senelooks.models.SGMakeupSubCategory
import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getLocalizedMakeupCategoryName
import com.squareup.picasso.Picasso

class MakeupProductsFragment : Fragment(), MakeupProductAdapter.ProductCallback {

    lateinit var fragmentView: View

    /**
     * A value of -1 means nothing is selected. In that state the thumbnail click does nothing and
     * setupFragment skips restoring a selection.
     */
    var productPosition = -1

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and
     * setupFragment reads it straight away.
     */
    lateinit var makeupSubCategorySelected: SGMakeupSubCategory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {

        // This must be assigned before setupFragment runs, because every view lookup goes through
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_makeup_products, container, false)

        setupFragment()

        return fragmentView
    }

    override fun setSelectedProductThumbnail(url: String) {
        // The image is scaled to cover 100x100 and the overflow is cropped from the centre, so its
        // aspect ratio is kept.
        Picasso.with(context).load(url).resize(100, 100).centerCrop().into(fragmentView.findViewById<ImageButton>(R.id.fragment_makeup_category_products_imgBtnSelectedProduct))
    }

    override fun setSelectedProductThumbnailUnavailable() {
        Picasso.with(context).load(R.drawable.img_image_not_available).resize(100, 100).centerCrop().into(fragmentView.findViewById<ImageButton>(R.id.fragment_makeup_category_products_imgBtnSelectedProduct))
    }

    override fun setSelectedProductPosition(position: Int ) {
        // The stored position indexes categorySkuItemContainers when the thumbnail is clicked.
        productPosition = position
    }

    override fun setSelectedProductName(name: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text = name
    }

    /**
     * Resets the label to the localized category name, which is the same text setupFragment shows
     * before anything is chosen.
     */
    override fun clearSelectedProduct(effect: MakeupEffect, categoryType:String) {
        clearAppliedEffect(effect)

        makeupProductCallback.productDeselected(categoryType)

        fragmentView.findViewById<ImageButton>(R.id.fragment_makeup_category_products_imgBtnSelectedProduct).setImageDrawable(null)

        fragmentView.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text = Util.getLocalizedMakeupCategoryName(makeupSubCategorySelected.categoryType)
    }

    private fun setupFragment() {
        fragmentView.findViewById<TextView>(R.id.fragment_makeup_category_products_txtViewProductName).text = Util.getLocalizedMakeupCategoryName(makeupSubCategorySelected.categoryType)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        // Either !! throws if its value is null, so this needs an attached context and a drawable
        // that loads.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_transparent)!!)

        // The adapter gets the host callback and this fragment, so it can notify the host and
        // update this fragment's thumbnail and label.
        val makeUpProductAdapter = MakeupProductAdapter(makeupProductCallback, this, makeupSubCategorySelected)

        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories)
                .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories)
                .adapter = makeUpProductAdapter

        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories)
                .addItemDecoration(dividerItemDecoration)

        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_category_products_recyclerViewMakeupCategories)
                .setHasFixedSize(true)

        // Runs after the adapter is attached and passes a stored index, for example 2, to the
        // adapter's onPositionClicked.
        if(productPosition >= 0) {
            makeUpProductAdapter.onPositionClicked(productPosition)
        }

        fragmentView.findViewById<ImageButton>(R.id.fragment_makeup_category_products_imgBtnSelectedProduct)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if(productPosition < 0) {
                            return
                        }

                        // The cast throws ClassCastException if the item at this index is not an
                        // SGItemContainer. The index must also lie within the list.
                        val selectedProductContainer = makeupSubCategorySelected.categorySkuItemContainers[productPosition] as SGItemContainer
                        makeupProductCallback.displayProductDetails(selectedProductContainer.product, selectedProductContainer.product.productName)
                    }
                })
    }

    private fun clearAppliedEffect(effect: MakeupEffect) {
        makeupProductCallback.clearAppliedEffect(effect)
    }

    /**
     * The host must assign this before the view is created. setupFragment hands it to the adapter.
     */
    lateinit var makeupProductCallback: MakeupProductCallback
    interface MakeupProductCallback {
        fun applyEffect(skuItem: SkuItemInfo)
        fun productSelected(position: Int, categoryType: String, selectedProduct: SGItemContainer)
        fun clearAppliedEffect(effect: MakeupEffect)
        fun productDeselected(categoryType: String)
        fun displayProductDetails(product: Product, productName: String)
    }
}
