package com.norralia.android.senelooks.sgMagicMirror.makeupLooks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.renvivel.mcsdk.LookInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.squareup.picasso.Picasso

class MakeupLooksAdapter(private val makeupLookSelectionCallback: MakeupLookSelectionCallback, private val makeupLookUpdatedCallback: MakeupLookUpdatedCallback) : RecyclerView.Adapter<MakeupLooksAdapter.ViewHolder>() {

    interface MakeupLookSelectionCallback {
        fun onMakeupLookSelected(lookInfo: LookInfo)
    }

    interface MakeupLookUpdatedCallback {
        fun updateSelectedMakeupName(name: String)
    }

    /**
     * Stores the look list for the adapter.
     */
    private var lookList: List<LookInfo> = SeneCatalog.lookList

    /**
     * Stores the selected position, -1 when nothing is selected.
     */
    private var selectedPosition: Int = -1

    /**
     * Inflates the view to be displayed for each recyclerview cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_makeup_look, parent, false)
        return ViewHolder(view)
    }

    /**
     * The binding function to be called when a cell is drawn that populates the look image and includes some functionality to handle a selection event.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val look = lookList[position]
        with(holder.itemView) {
            // The look images are hard-coded by position
            val imgResId = when (position) {
                0 -> R.drawable.look_pot_of_gold
                1 -> R.drawable.look_romantic_rose
                2 -> R.drawable.look_icy_blue_beauty
                3 -> R.drawable.look_sultry_starlet
                4 -> R.drawable.look_pink_smoky_glam
                5 -> R.drawable.look_party_ready
                else -> R.drawable.look_soft_neutral
            }

            Picasso.with(context).load(imgResId).into(findViewById<ImageView>(R.id.cell_makeup_look_imgViewCategoryImage))

            // Both states are set because cells are recycled; otherwise a reused cell could keep
            // the highlight of a look it no longer shows.
            findViewById<View>(R.id.cell_makeup_look_selectedBackground).visibility = if (selectedPosition == position) View.VISIBLE else View.INVISIBLE
            setOnClickListener {
                makeupLookSelectionCallback.onMakeupLookSelected(look)
                makeupLookUpdatedCallback.updateSelectedMakeupName(look.name)
                selectedPosition = position
                // A full refresh makes the previously selected cell rebind too, so it loses its
                // highlight.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the size of the look list.
     */
    override fun getItemCount(): Int {
        return lookList.size
    }

    /**
     * An empty viewholder class for the adapter
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
