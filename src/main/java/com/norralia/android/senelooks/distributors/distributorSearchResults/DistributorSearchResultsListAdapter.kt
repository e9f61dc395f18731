/*
 * Binds each distributor into a row with a cropped photo, full name, localized id label and
 * location, and sends row taps to the callback to show the select dialog. The row count always
 * follows the size of the list it was given.
 */
package com.norralia.android.senelooks.distributors.distributorSearchResults

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.utilities.Util
import com.squareup.picasso.Picasso

class DistributorSearchResultsListAdapter(private val distributors: MutableList<Distributor>, private val callback: DistributorSearchCallback) :
        RecyclerView.Adapter<DistributorSearchResultsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder((LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.cell_distributor_search_results, viewGroup, false)))
    }

    /**
     * Returning the position gives every row its own view type, so a holder is never recycled for
     * a different position and each position inflates its own cell.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return distributors.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position is in 0 until getItemCount, so this indexes the held list directly.
        val distributor = distributors[position]

        // Load website photo
        Picasso.with(holder.cellView.context)
                .load(distributor.websitePhoto)
                .resize(100, 100)
                .centerCrop()
                .into(holder.cellView.findViewById<ImageView>(R.id.cell_distributor_search_results_imgViewDistributor))

        // Setup Distributor Name
        val name = "${distributor.firstName} ${distributor.lastName}"
        // For example, first name "Ana" and last name "Ruiz" give "Ana Ruiz".
        holder.cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorName).text = name

        // Setup Distributor Id
        val distId = "${Util.localizeString("Distributor")} # ${distributor.distId}"
        // For example, id 123 with the localized label gives "Distributor # 123".
        holder.cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorId).text = distId

        // Setup location
        val location = "${distributor.city}, ${distributor.state} ${distributor.zip}"
        // For example, "Austin, TX 78701".
        holder.cellView.findViewById<TextView>(R.id.cell_distributor_search_results_txtDistributorLocation).text = location

        // The listener captures the distributor of this bind, and binding again replaces it.
        holder.cellView.setOnClickListener {
            callback.showSelectDistributorDialog(distributor)
        }
    }

    /**
     * Holds the inflated cell; children are looked up on each bind.
     */
    class ViewHolder(val cellView: View) : RecyclerView.ViewHolder(cellView)
}
