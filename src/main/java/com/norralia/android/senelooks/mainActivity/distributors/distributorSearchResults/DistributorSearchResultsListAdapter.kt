/*
 * Turns each Distributor into a list row with an optional photo, full name, an id label and a
 * city, state and zip line. A tap on the row hands that distributor to the callback's
 * showSelectDistributorDialog.
 */
package com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.squareup.picasso.Picasso

class DistributorSearchResultsListAdapter(private val distributors: List<Distributor>, private val callback: DistributorSearchCallback): RecyclerView.Adapter<DistributorSearchResultsListAdapter.ViewHolder>() {

    class ViewHolder(val cellView: View): RecyclerView.ViewHolder(cellView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.cell_distributor_search_results, viewGroup, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int { return distributors.size }

    /**
     * Returning the position makes every row its own view type, so RecyclerView rebinds a recycled
     * cell only at the position it was made for.
     */
    override fun getItemViewType(position: Int): Int { return position }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val distributor = distributors[position]

        val cellView = holder.cellView

        // An empty photo address skips the load and leaves the image view as the layout set it.
        if(distributor.websitePhoto.isNotEmpty()) {
            // The photo is scaled to 100 by 100 pixels, and whatever overflows around the center
            // is cropped.
            Picasso.with(cellView.context).load(distributor.websitePhoto).resize(100,100).centerCrop().into(cellView.findViewById<ImageView>(R.id.cell_distributor_search_results_imgViewDistributor))
        }

        val name = distributor.firstName + " " + distributor.lastName
        cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorName).text = name

        // For distId 42 and a resource reading Distributor, this gives Distributor #42.
        val distributorId = cellView.context.getString(R.string.distributor)+" #" + distributor.distId
        cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorId).text = distributorId


        // A distributor in Austin, TX with zip 78701 reads Austin, TX 78701.
        val location = distributor.city + ", " + distributor.state + " " + distributor.zip
        cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorLocation).text = location


        // Each bind replaces the row's click listener, so a tap reports the distributor bound
        // last.
        cellView.setOnClickListener{
            callback.showSelectDistributorDialog(distributor)
        }

    }

}
