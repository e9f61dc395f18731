/*
 * Hosts the horizontal list of makeup looks and shows the name of the look last picked. The host
 * sets callback before onCreateView; the fragment passes it to the adapter along with itself as
 * the name-update callback. When a cell is tapped, the adapter calls the host's callback first and
 * then updateSelectedMakeupName here, which reveals the label and fills in the name.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupLooks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.R

class MakeupLooksFragment: Fragment(), MakeupLooksAdapter.MakeupLookUpdatedCallback {

    lateinit var callback: MakeupLooksAdapter.MakeupLookSelectionCallback
    private lateinit var adapter: MakeupLooksAdapter
    private lateinit var fragmentView: View

    /**
     * An overridden fragment method that handles the fragment lifecycle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_makeup_looks, container, false)
        // Created before setupUI, which binds it to the recycler view.
        adapter = MakeupLooksAdapter(callback, this)
        setupUI()
        return fragmentView
    }

    override fun updateSelectedMakeupName(name: String) {
        // Show the name of the current look.
        with(fragmentView) {
            // Nothing in this fragment hides the label again once a look has been picked.
            findViewById<TextView>(R.id.fragment_makeup_looks_txtCurrentLook).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fragment_makeup_looks_txtCurrentLook).text = name
        }
    }

    /**
     * Sets the view adapter, layout manager and dividers of the recycler view in the layout
     */
    private fun setupUI(){

        val itemDecorator = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        // context!! throws if the fragment is not attached, so setupUI has to run from
        // onCreateView as it does here.
        itemDecorator.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_transparent)!!)

        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_looks_rvLooks).adapter = adapter
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_looks_rvLooks).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_looks_rvLooks).addItemDecoration(itemDecorator)
        fragmentView.findViewById<RecyclerView>(R.id.fragment_makeup_looks_rvLooks).setHasFixedSize(true)

    }

}
