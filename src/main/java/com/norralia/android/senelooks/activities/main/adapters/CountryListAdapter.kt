/*
 * Shows a list of country names in a RecyclerView, one inflated country cell per entry.
 * onCreateViewHolder inflates the cell, onBindViewHolder writes the name at the bound position
 * into the cell's text view, and getItemCount reports the size of countries.
 */
package com.norralia.android.senelooks.activities.main.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norralia.android.senelooks.R

class CountryListAdapter(private val mContext: Context, countryList: List<String>) : RecyclerView.Adapter<CountryListAdapter.ViewHolder>() {
    /**
     * This is public and can be reassigned, but assigning it calls no notify method, so the list
     * on screen changes only when the RecyclerView is refreshed some other way.
     */
    var countries: List<String> = countryList
    class ViewHolder(cellView: View) : RecyclerView.ViewHolder(cellView) {
        val cellView: View
        init {
            this.cellView = cellView
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): CountryListAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_country, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryListAdapter.ViewHolder, position: Int) {
        val txtViewCountryName = holder.cellView.findViewById<View>(R.id.cell_country_txtView_countryName) as TextView
        txtViewCountryName.text = countries[position]
        println("Country: " + countries[0])
        println("")
    }

    override fun getItemCount(): Int {
        return if (countries != null) countries.size else 0

    }
}
