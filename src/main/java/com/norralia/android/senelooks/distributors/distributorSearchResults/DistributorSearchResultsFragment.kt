/*
 * Shows a found list of distributors in a vertical list with black dividers and a localized title.
 * callback and distributors are lateinit and must be set before the fragment creates its view,
 * because setupFragment reads both to build the adapter. Row taps reach the callback through that
 * adapter.
 */
package com.norralia.android.senelooks.distributors.distributorSearchResults

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.utilities.Util

class DistributorSearchResultsFragment : Fragment() {
    /**
     * Passed to the adapter, which calls it when a row is tapped.
     */
    lateinit var callback: DistributorSearchCallback
    lateinit var fragmentView: View

    /**
     * Handed to the adapter as the same list reference.
     */
    lateinit var distributors: MutableList<Distributor>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be assigned before setupFragment, which looks up every child view through it.
        fragmentView = inflater.inflate(R.layout.fragment_distributor_search_results, container, false)
        setupFragment()
        return fragmentView
    }

    private fun setupFragment() {
        // Uses the fragment's context, which exists while the fragment is attached during
        // onCreateView.
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        // Setup divider
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_all_black)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)

        // Setup recyclerviews
        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Reads the lateinit fields, so an unset list or callback throws here.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors)
                .adapter = DistributorSearchResultsListAdapter(distributors, callback)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors)
                .addItemDecoration(dividerItemDecoration)

        // Setup labels
        fragmentView.findViewById<TextView>(R.id.fragment_distributor_search_results_txtViewTitle).text =
                Util.localizeString("Distributor Search Results")
    }
}
