/*
 * Lists the language codes it is given as rows showing a localized language name, with a checkmark
 * on the row matching Util.currentLanguage. Tapping any other row opens an OK/Cancel confirmation.
 * On OK, the adapter stores the new code in Util.currentLanguage and then passes it to the
 * callback.
 */
package com.norralia.android.senelooks.mainActivity.preferences

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.showDialogOKCancel

class LanguageListAdapter(
    private val mContext: Context,
    private val con: Context,
    val languages: List<String>,
    val callback: LanguageChangedCallback
) : RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {

    interface LanguageChangedCallback {
        fun onSelected(
            languageCode: String
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_language, null)
        return ViewHolder(view)
    }

    override fun getItemCount() : Int = languages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val languageCode = languages[position]
        // Any code other than es, fr or zh shows as English, and that includes en itself.
        val language = when (languageCode) {
            "es" -> Util.localizeString("Spanish")
            "fr" -> Util.localizeString("French")
            "zh" -> Util.localizeString("Chinese - Traditional")
            else -> Util.localizeString("English")
        }

        holder.cellView.findViewById<TextView>(R.id.cell_language_textViewLanguage).text = language
        // The checkmark is reset to the blank icon first because a recycled holder may still show
        // the checkmark from an earlier row.
        holder.cellView.findViewById<ImageView>(R.id.cell_language_imgViewCheckmark).setImageResource(R.drawable.ico_blank_white_20x20)

        if (languages[position] == Util.currentLanguage){
            holder.cellView.findViewById<ImageView>(R.id.cell_language_imgViewCheckmark).setImageResource(R.drawable.ico_checkmark)
        }
        holder.cellView.setOnClickListener {
            // Tapping the current language does nothing, so no dialog and no restart follow.
            if (languages[position] == Util.currentLanguage) { return@setOnClickListener }
            val acceptTitle    = mContext.getString(R.string.are_you_sure)
            val acceptMessage = mContext.getString(R.string.app_will_restart)
            Util.showDialogOKCancel(mContext, con, acceptTitle, acceptMessage, {
                // Runs only on OK, since the cancel action is empty. currentLanguage is set before
                // the callback, so anything reached from onSelected already sees the new value.
                Util.currentLanguage = languages[position]
                callback.onSelected(languages[position])
            },{})
        }
    }

    class ViewHolder(val cellView: View) : RecyclerView.ViewHolder(cellView)
}
