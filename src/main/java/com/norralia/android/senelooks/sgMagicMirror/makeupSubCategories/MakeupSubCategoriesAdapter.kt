package com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.SGMakeupSubCategory
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getLocalizedMakeupCategoryName

/**
 * Lists the sub categories of one makeup category. subCategories must be non-null for the whole
 * life of the adapter, because both the count and the bind read it with !!.
 */
class MakeupSubCategoriesAdapter(private val callback: MakeupSubCategorySelectionCallback,
                                 private val makeupCategorySelected: SGMakeupCategory): RecyclerView.Adapter<MakeupSubCategoriesAdapter.ViewHolder>() {

    interface MakeupSubCategorySelectionCallback {

        // EVENT: fired when a makeup sub category is selected
        fun onMakeupSubCategorySelected(subCategory: SGMakeupSubCategory)

    }

    class ViewHolder(val subCategoryView: View): RecyclerView.ViewHolder(subCategoryView)

    /**
     * Tag for the selection log lines below.
     */
    private val TAG = "MakeupSubCategoriesAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MakeupSubCategoriesAdapter.ViewHolder {
        // Create a view for this cell
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_makeup_subcategory, null)

        // Create the view holder to hold the cell view objects
        val viewHolder = ViewHolder(view)
        return viewHolder
    }

    override fun getItemCount(): Int {
        // Set the number of items equal to the number of makeup sub categories available
        return makeupCategorySelected.subCategories!!.size
    }

    override fun onBindViewHolder(holder: MakeupSubCategoriesAdapter.ViewHolder, position: Int) {
        // Get the makeup sub category for this cell
        val makeupSubCategory = makeupCategorySelected.subCategories!![position]

        // Set the name and image for this makeup sub category
        holder.subCategoryView.findViewById<TextView>(R.id.cell_makeup_subcategory_txtViewSubCategoryName).text = Util.getLocalizedMakeupCategoryName(makeupSubCategory.categoryType)
        makeupSubCategory.categoryResourceId
        holder.subCategoryView.findViewById<ImageView>(R.id.cell_makeup_subcategory_imgViewSubCategoryImage).setImageResource(makeupSubCategory.categoryResourceId)

        // Respond to selection of this makeup sub category
        holder.subCategoryView.setOnClickListener {
            Log.d(TAG, "--> ${makeupSubCategory.categoryType} selected")
            callback.onMakeupSubCategorySelected(makeupSubCategory)
        }
    }

}
