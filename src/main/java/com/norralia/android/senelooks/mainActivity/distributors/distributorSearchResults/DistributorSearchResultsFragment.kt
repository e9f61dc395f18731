/*
 * Shows a list of distributors supplied from outside as a vertical list with dividers, and each
 * row reports taps to the supplied callback. Both callback and distributors must be set before the
 * view is created, because onCreateView builds the list from them at once and an unset lateinit
 * property throws there.
 */
package com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults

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
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor

class DistributorSearchResultsFragment : Fragment(){

    lateinit var callback: DistributorSearchCallback
    lateinit var distributors: List<Distributor>
    lateinit var fragmentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is stored first because setupFragment finds the list through
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_distributor_search_results, container, false)

        setupFragment()

        return fragmentView
    }

    private fun setupFragment() {
        val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        // Both non-null assertions throw if the fragment has no context or the drawable cannot be
        // loaded.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_all_black)!!)

        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the list as it stands now, so assigning distributors later does not
        // change the rows until the view is rebuilt.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors).adapter = DistributorSearchResultsListAdapter(distributors, callback)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors).addItemDecoration(dividerItemDecoration)
    }
}
