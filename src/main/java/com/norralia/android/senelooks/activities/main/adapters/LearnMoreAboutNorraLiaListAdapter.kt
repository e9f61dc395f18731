/*
 * Shows a one-row list holding a fixed link, and tapping the row opens that link through
 * Util.openWebPage with the adapter's context. The same string is both the displayed text and the
 * address that is opened, so changing the field changes both.
 */
package com.norralia.android.senelooks.activities.main.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.openWebPage

class LearnMoreAboutNorraLiaListAdapter(private val mContext: Context) : RecyclerView.Adapter<LearnMoreAboutNorraLiaListAdapter.ViewHolder>() {
    val learnMoreAboutNorraLiaLink: String = "https://learnmore.example"
    class ViewHolder(theView: View) : RecyclerView.ViewHolder(theView) {
        val theView: View
        init {
            this.theView = theView
        }
    }
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): LearnMoreAboutNorraLiaListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_learn_more_about_norralia, null)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val textViewLink = holder.theView.findViewById<View>(R.id.cell_learnMoreAboutNorraLia_txtViewLink) as TextView
        textViewLink.text = learnMoreAboutNorraLiaLink
        // The listener is set again on every bind, which replaces any earlier listener on a
        // recycled cell.
        holder.theView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Util.openWebPage(learnMoreAboutNorraLiaLink, mContext)
            }
        })
    }
    override fun getItemCount(): Int {
        // There is always exactly one row. onBindViewHolder ignores position, so a larger count
        // would repeat the same link in every row.
        return 1
    }
}
