/*
 * Builds the preferences screen: the layout is inflated once, then each start fills the section
 * labels with localized text and sets up three vertical lists for the device country, the
 * languages offered and the learn-more entries. onStart registers a receiver for the
 * language-changed broadcast that reruns the label setup, and onStop unregisters it, so the two
 * must stay paired across every start/stop cycle. Every later step reads fragmentView, so
 * onCreateView has to run before setupLabels or setupUI.
 */
package com.norralia.android.senelooks.activities.main.fragments

import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.activities.main.MainActivity
import com.norralia.android.senelooks.activities.main.adapters.CountryListAdapter
import com.norralia.android.senelooks.activities.main.adapters.LanguageListAdapter
import com.norralia.android.senelooks.activities.main.adapters.LearnMoreAboutNorraLiaListAdapter
import com.norralia.android.senelooks.broadcastReceiver.SGBroadcastReceiver
import com.norralia.android.senelooks.constants.SGBroadcastIntent
import com.norralia.android.senelooks.utilities.Util

import java.util.ArrayList

class PreferencesFragment : Fragment() {
    lateinit var fragmentView: View
    private lateinit var languageList: ArrayList<Util.Companion.Language>
    lateinit var mainActivity: MainActivity
    /**
     * This first instance is replaced in onStart before it is registered. onStop unregisters
     * whichever instance the last onStart registered.
     */
    private var setupLabelBroadcastReceiver = SGBroadcastReceiver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_preferences, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        setupLabels()
        setupUI()
        // A new receiver is made on each start. Its callback reruns setupLabels, so the visible
        // text follows a language change while the fragment is started.
        setupLabelBroadcastReceiver = SGBroadcastReceiver {
            setupLabels()
        }
        val filter = IntentFilter(SGBroadcastIntent.languageChanged)
        // context!! throws if the fragment is not attached to a context.
        context!!.registerReceiver(setupLabelBroadcastReceiver, filter)
    }


    override fun onStop() {
        super.onStop()
        context!!.unregisterReceiver(setupLabelBroadcastReceiver)
    }


    private fun setupUI() {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // One decoration object is shared by all three lists, and the drawable lookup is forced
        // non-null.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_all_black)!!)
        // API 24 (N) and above read the first entry of the locale list. Older versions read the
        // single locale field. Either way the result is the country's display name, not a country
        // code.
        val displayCountry = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context!!.resources.configuration.locales[0].displayCountry
        } else {
            context!!.resources.configuration.locale.displayCountry
        }

        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_country)
                .apply {
                    layoutManager = LinearLayoutManager(this@PreferencesFragment.context, LinearLayoutManager.VERTICAL, false)
                    adapter = CountryListAdapter(this@PreferencesFragment.context!!, arrayListOf(displayCountry))
                    // setupUI runs again on each onStart against the same views, and this guard
                    // stops a second divider being stacked onto the list.
                    if (itemDecorationCount == 0) addItemDecoration(dividerItemDecoration)
                }

        // Languages offered depend on the device's country
        languageList = ArrayList()
        // The match is on the display-name text. For example, "Canada" yields English and French,
        // "Australia" yields English only, and any other name, including an empty one, yields
        // English and Spanish.
        when (displayCountry) {
            "Australia" -> {
                languageList.add(Util.Companion.Language.English)
            }
            "Canada" -> {
                languageList.add(Util.Companion.Language.English)
                languageList.add(Util.Companion.Language.French)
            }
            else -> {
                languageList.add(Util.Companion.Language.English)
                languageList.add(Util.Companion.Language.Spanish)
            }
        }

        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_language)
                .apply {
                    layoutManager = LinearLayoutManager(this@PreferencesFragment.context, LinearLayoutManager.VERTICAL, false)
                    adapter = LanguageListAdapter(this@PreferencesFragment.context!!, languageList)
                    if (itemDecorationCount == 0) addItemDecoration(dividerItemDecoration)
                }

        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_learnMoreAboutNorralia)
                .apply {
                    layoutManager = LinearLayoutManager(this@PreferencesFragment.context, LinearLayoutManager.VERTICAL, false)
                    adapter = LearnMoreAboutNorraLiaListAdapter(this@PreferencesFragment.context!!)
                    if (itemDecorationCount == 0) addItemDecoration(dividerItemDecoration)
                }
    }


    private fun setupLabels() {
        // Each label comes from Util.localizeString with a fixed key. The language-changed
        // receiver calls this method again, so it must only set text and never add views.
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textViewTitle).text = Util.localizeString("Preferences")
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textViewCountry).text = Util.localizeString("Country")
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textViewLanguage).text = Util.localizeString("Language")
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textViewLearnMore).text = Util.localizeString("Learn More About NorraLia")
        // The version string is not passed through localization, but it is rewritten along with
        // the labels.
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textView_appVersion).text = Util.getAppVersion()
    }

}
