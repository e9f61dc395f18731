package com.norralia.android.senelooks.sgMagicMirror.makeupCategories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.CircleTransform
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getLocalizedMakeupCategoryName
import com.squareup.picasso.Picasso

/**
 * Holds only what updateMakeupCategories has added. A click hands the bound category to the
 * callback, and no selection is tracked here.
 */
class MakeupCategoryAdapter(private val callback: MakeupCategorySelectionCallback) : RecyclerView.Adapter<MakeupCategoryAdapter.ViewHolder>() {

    interface MakeupCategorySelectionCallback {
        fun onMakeupCategorySelected(category: SGMakeupCategory)
    }

    /**
     * Stores the category list for the adapter.
     */
    private val makeupCategories = ArrayList<SGMakeupCategory>()

    /**
     * Inflates the view to be displayed for each recyclerview cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_makeup_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * The binding function to be called when a cell is drawn that populates the makeup category name and image and includes some functionality to handle a selection event.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = makeupCategories[position]
        with(holder.categoryView) {
            findViewById<TextView>(R.id.cell_makeup_category_txtViewCategoryName).text =
                    Util.getLocalizedMakeupCategoryName(category.categoryType)
            Picasso.with(context).load(category.categoryResourceId).transform(CircleTransform()).into(findViewById<ImageView>(R.id.cell_makeup_category_imgViewCategoryImage))
            // Set on every bind so a recycled cell reports the category now at its position, not
            // the one it first showed.
            setOnClickListener {
                callback.onMakeupCategorySelected(category)
            }
        }
    }

    /**
     * Returns the size of the category list.
     */
    override fun getItemCount(): Int {
        return makeupCategories.size
    }

    /**
     * Adds new items to the makeup categories list.
     */
    fun updateMakeupCategories(makeupCategories: List<SGMakeupCategory>) {
        // Appends rather than replaces, so calling this twice with the same list shows every
        // category twice.
        this.makeupCategories.addAll(makeupCategories)
        notifyDataSetChanged()
    }

    /**
     * A viewholder class for the adapter
     */
    class ViewHolder(val categoryView: View) : RecyclerView.ViewHolder(categoryView)

}
