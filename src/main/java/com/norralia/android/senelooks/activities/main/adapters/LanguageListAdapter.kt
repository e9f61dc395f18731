/*
 * Lists the available languages, marks the one equal to Util.currentSelectedLanguage with a
 * checkmark, and asks for confirmation when a row is tapped. Confirming stores the choice in Util,
 * sends the languageChanged broadcast and redraws every row so the checkmark moves.
 * Util.currentSelectedLanguage is the shared state: each bind reads it and each confirmed tap
 * writes it.
 */
package com.norralia.android.senelooks.activities.main.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.activities.main.MainActivity
import com.norralia.android.senelooks.constants.SGBroadcastIntent
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.showDialog_OKCancel

class LanguageListAdapter(val mContext: Context, languageList: List<Util.Companion.Language>) :
    RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {
    var languages: List<Util.Companion.Language> = languageList

    class ViewHolder(cellView: View) : RecyclerView.ViewHolder(cellView) {
        val cellView: View

        init {
            this.cellView = cellView
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_language, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val languageCell = holder.cellView
        val textViewLanguage = languageCell.findViewById<View>(R.id.cell_language_textViewLanguage) as TextView
        textViewLanguage.text = Util.localizeString(languages[position].language)

        val imgViewCheckmark =
            holder.cellView.findViewById<View>(R.id.cell_language_imgViewCheckmark) as ImageView
        // Recycled cells may still show a checkmark from an earlier row, so every bind first
        // resets the icon to the blank image and only then sets the checkmark for the selected
        // language.
        imgViewCheckmark.setImageResource(R.drawable.ico_blank_white_20x20)
        if (languages[position] == Util.currentSelectedLanguage) {
            val imgViewCheckmark =
                holder.cellView.findViewById<View>(R.id.cell_language_imgViewCheckmark) as ImageView
            imgViewCheckmark.setImageResource(R.drawable.ico_checkmark)
        }

        holder.cellView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is shown only when the context is a MainActivity; with any other
                // context the tap does nothing. Cancelling runs the empty second callback, which
                // leaves the selection unchanged.
                if (mContext is MainActivity) {
                    Util.showDialog_OKCancel(mContext, Util.localizeString("Confirmation"), Util.localizeString(Util.localizeString("Are you sure you want to change the language to") + " " + Util.localizeString(languages[position].language) + "?"),
                        fun() {
                            println("--> Language selected: " + languages[position].language)
                            // The selection is stored before the broadcast is sent, so any
                            // receiver that reads Util.currentSelectedLanguage sees the new
                            // language. notifyDataSetChanged then rebinds every row.
                            Util.currentSelectedLanguage = languages[position]
                            mContext.sendBroadcast(Intent(SGBroadcastIntent.languageChanged))
                            notifyDataSetChanged()
                        },
                        fun() {
                        }
                    )
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return if (languages != null) languages.size else 0
    }
}
