/*
 * Shows makeup categories in a horizontal list, or passes a preselected one straight to the host.
 * onCreateView builds the adapter around the host's callback, then the presenter, whose
 * constructor calls back into onSkuRetrieved or selectMakeupCategory before the recycler view is
 * set up. The host must assign callback and selectedCategory before the view is created.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupCategories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.SGMakeupCategory

class MakeupCategoriesFragment: Fragment(), MakeupCategoriesView {

    lateinit var fragmentView: View
    lateinit var presenter: MakeupCategoriesPresenter
    lateinit var adapter: MakeupCategoryAdapter
    lateinit var callback: MakeupCategoryAdapter.MakeupCategorySelectionCallback
    var isCameraMode: Boolean = false
    /**
     * Matched against each category's localized name; an empty string skips the match and shows
     * the full list.
     */
    lateinit var selectedCategory: String

    /**
     * An overridden fragment method that handles the fragment lifecycle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_makeup_categories, container, false)
        // The adapter must exist before the presenter is built, because the presenter's
        // constructor may call onSkuRetrieved, which writes into it.
        adapter = MakeupCategoryAdapter(callback)
        presenter = MakeupCategoriesPresenter(this, selectedCategory, isCameraMode)
        setupFragment()
        return fragmentView
    }

    override fun onSkuRetrieved(skuList: List<SGMakeupCategory>) {
        adapter.updateMakeupCategories(skuList)
    }

    override fun selectMakeupCategory(makeupCategory: SGMakeupCategory) {
        // On a match the adapter never gets items; the host's callback receives the category
        // instead, as if the user had tapped it.
        callback.onMakeupCategorySelected(makeupCategory)
    }

    /**
     * Configures the recyclerview that is used to show all of the makeup categories: horizontal layout, adapter and transparent dividers.
     */
    private fun setupFragment() {

        val itemDecorator = DividerItemDecoration(this.context, DividerItemDecoration.HORIZONTAL)
        // requireContext throws when the fragment is not attached.
        itemDecorator.setDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.shape_recyclerview_divider_transparent)!!)

        // Build the recyclerview
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_categories_recyclerViewMakeupCategories).layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_categories_recyclerViewMakeupCategories).adapter = adapter
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_categories_recyclerViewMakeupCategories).addItemDecoration(itemDecorator)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_categories_recyclerViewMakeupCategories).setHasFixedSize(true)
    }

}
