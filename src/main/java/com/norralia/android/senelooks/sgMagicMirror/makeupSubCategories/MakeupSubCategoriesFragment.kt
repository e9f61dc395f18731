package com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories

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

/**
 * callback and makeupCategorySelected are lateinit and are read in onCreateView. Both must be
 * assigned before the fragment's view is created, or an UninitializedPropertyAccessException is
 * thrown.
 */
class MakeupSubCategoriesFragment : Fragment(), MakeupSubCategoriesView {

    lateinit var adapter: MakeupSubCategoriesAdapter
    lateinit var callback: MakeupSubCategoriesAdapter.MakeupSubCategorySelectionCallback
    lateinit var fragmentView: View
    lateinit var makeupCategorySelected: SGMakeupCategory
    lateinit var presenter: MakeupSubCategoriesPresenter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_makeup_subcategories, container, false)

        // Instantiate the adapter for the makeup sub category list
        adapter = MakeupSubCategoriesAdapter(callback, makeupCategorySelected)

        // Instantiate the Presenter for the model and view
        presenter = MakeupSubCategoriesPresenter(this)

        // This must run after the adapter is built, because it attaches that adapter to the list.
        setupFragment()

        return fragmentView
    }

    /**
     * Update the UI elements for the Fragment
     */
    private fun setupFragment() {
        // Create a divider to separate the cells of the sub category list
        var divider = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).apply{
            // Both !! throw if the fragment has no context (not attached) or the drawable cannot
            // be loaded.
            setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_transparent)!!)
        }

        // Define the layout manager, adapter, decoration and sizing for the RecyclerView
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_subcategories_recyclerViewMakeupSubCategories).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The divider's HORIZONTAL orientation matches this horizontal LinearLayoutManager, so
        // spacing is added between cells side by side.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_subcategories_recyclerViewMakeupSubCategories).adapter = adapter
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_subcategories_recyclerViewMakeupSubCategories).addItemDecoration(divider)
        // This tells RecyclerView that item changes do not alter the list's own size, so it can
        // skip re-measuring itself.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_subcategories_recyclerViewMakeupSubCategories).setHasFixedSize(true)
    }

}
