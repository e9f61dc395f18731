/*
 * Feeds the horizontal category row. It takes the list from Util.getMakeupTabObjects once at
 * construction and binds each entry's image and name into a cell_makeup_tab view. Taps are
 * reported by name to the MakeupTabSelectedCallback supplied by its owner. The list is fixed for
 * the adapter's life, so getItemCount and the bound positions stay in step with it.
 */
package com.norralia.android.senelooks.mainActivity.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getMakeupTabObjects
import com.squareup.picasso.Picasso

class MakeupTabAdapter(private val callback: MakeupTabSelectedCallback) : RecyclerView.Adapter<MakeupTabAdapter.ViewHolder>() {

    private val makeupTabObjects = Util.getMakeupTabObjects()

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): MakeupTabAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_makeup_tab, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MakeupTabAdapter.ViewHolder, position: Int) {
        val currentObject = makeupTabObjects[position]

        with(holder.itemView) {
            // Picasso loads the drawable resource asynchronously into the recycled cell's image
            // view, replacing whatever an earlier bind put there.
            Picasso.with(context).load(currentObject.imageResourceId).into(findViewById<ImageView>(R.id.cell_makeup_tab_product_image))
            findViewById<TextView>(R.id.cell_makeup_tab_product_name).text = currentObject.name

            // The listener is set again on every bind, so a recycled view reports the name of the
            // item it now shows rather than the one it first held.
            setOnClickListener {
                callback.tabSelected(currentObject.name)
            }
        }
    }

    override fun getItemCount(): Int {
        return makeupTabObjects.size
    }

    /**
     * HomeFragment implements this to receive the tapped category's name.
     */
    interface MakeupTabSelectedCallback {
        fun tabSelected(name: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
