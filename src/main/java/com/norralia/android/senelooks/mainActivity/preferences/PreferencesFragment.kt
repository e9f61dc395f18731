/*
 * Builds the preferences screen: app version, current country, a language list and a learn-more
 * row. onStart fills in the version every time, but builds the country and the language list only
 * once Util.isCurrentAddressInit reports an address. The offered languages depend on that
 * address's country code, and the list adapter calls onSelected after the user confirms a change.
 * onSelected applies and saves the new locale, empties the cached catalog categories, and then
 * starts the splash screen while finishing the current activity, so the app comes back up in the
 * chosen language.
 */
package com.norralia.android.senelooks.mainActivity.preferences

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.splashScreen.SplashScreenActivity
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.openWebPage

import java.util.Locale

class PreferencesFragment : Fragment(), LanguageListAdapter.LanguageChangedCallback {

    lateinit var fragmentView: View
    /**
     * Captured when the fragment is constructed; if it is null, no language adapter is attached.
     * onSelected replaces GlobalContext.context, but this field keeps the earlier value.
     */
    val mContext = GlobalContext.context
    private val learnMoreAboutNorraLiaLink    = "https://seneweb.norralia.com"


    override fun onCreateView(
        inflater         : LayoutInflater,
        container        : ViewGroup?,
        savedInstanceState : Bundle?
    ): View? {

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_preferences, container, false)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        setupLabels()
        // setupUI can run on every start, so it guards against adding a second divider.
        if (Util.isCurrentAddressInit()) setupUI()
    }

    override fun onSelected(languageCode: String) {

        // On N and later, the locale goes into a new configuration context instead of changing the
        // live resources. The saved language is read back from that context's first locale, so
        // choosing zh saves zh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android N
            val locale = Locale(languageCode)
            Locale.setDefault(locale)
            val config = Configuration(resources.configuration)
            config.setLocale(locale)

            val context = context?.createConfigurationContext(config)
            val resources = context?.resources
            if (resources != null  && context != null) {
                this@PreferencesFragment.context?.let {
                    val lang = resources.configuration.locales[0].language
                    SharedPreferencesUtil.setCurrentLang(it, lang)
                }
                // From here on, code that reads GlobalContext.context gets the context built with
                // the new locale.
                GlobalContext.context = context
            }
        }
        else {
            // Before N, the fragment's resources are updated in place and the code is saved
            // exactly as passed in.
            val locale = Locale(languageCode)
            val config = resources.configuration
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
            SharedPreferencesUtil.setCurrentLang(requireContext(), languageCode)
        }

        // Emptied here so the category lists hold no entries built under the old language when the
        // splash screen starts.
        if(SeneCatalog.productCategories.size != 0) SeneCatalog.productCategories.clear()
        if(SeneCatalog.productCategoriesImages.size != 0) SeneCatalog.productCategoriesImages.clear()

        // Starting the splash screen and then finishing the host activity produces the restart
        // that the confirmation dialog warns about.
        startActivity(Intent(context, SplashScreenActivity::class.java))
        requireActivity().finish()
    }

    /** -----------------------------------------------
     *  S E T U P   U I
     ------------------------------------------------ */
    private fun setupUI(){

        /** Divider touching all the cells */
        val allCellsOfSetViewDivider = DividerItemDecoration(context, RecyclerView.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.shape_recyclerview_divider_all_black)!!)
        }

        // Display current country.
        val currentCountryName = Util.getDisplayCountry()
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textViewCurrentCountry).text = currentCountryName

        // Display language list.
        var languages = mutableListOf<String>()
        // This is the same check as in onStart. Traced through: CA offers en then fr, HK offers en
        // then zh, AU offers only en, and every other country, or no address at all, offers en
        // then es.
        if (Util.isCurrentAddressInit()) {
            when (Util.currentAddress.countryCode) {
                "CA" -> {
                    languages.add("en")
                    languages.add("fr")
                }
                "HK" -> {
                    languages.add("en")
                    languages.add("zh")
                }
                "AU" -> {
                    languages.add("en")
                }
                else -> {
                    languages.add("en")
                    languages.add("es")
                }
            }
        }
        else {
            languages.add("en")
            languages.add("es")
        }
        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_language).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // With no global context the list gets no adapter and shows no rows.
        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_language).adapter = if (mContext != null){
            LanguageListAdapter(requireContext(), mContext, languages, this@PreferencesFragment)
        } else{null}
        fragmentView.findViewById<RecyclerView>(R.id.fragment_preferences_recyclerView_language).apply {
            // Only the first setupUI call adds the divider; without this check, each later onStart
            // would stack one more divider line.
            if (itemDecorationCount == 0) addItemDecoration(allCellsOfSetViewDivider)
        }

        // Open the learn more link.
        fragmentView.findViewById<LinearLayout>(R.id.fragment_preferences_learnMoreAboutNorralia_container).setOnClickListener {
            Util.openWebPage(learnMoreAboutNorraLiaLink, requireContext())
        }
    }

    /** -----------------------------------------------
     *  S E T U P   L A B E L S
     ------------------------------------------------ */
    private fun setupLabels(){
        fragmentView.findViewById<TextView>(R.id.fragment_preferences_textView_appVersion).apply {
            // Refreshed on every start, whether or not an address is set.
            text = Util.getAppVersion(requireContext())
        }
    }
}
