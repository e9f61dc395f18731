/*
 * Tests MainActivity's bottom tab bar, the preferences tab, the loading overlay and the error
 * dialog. The My Distributor tab picks its fragment from Util.currentDistributor at each tap:
 * FindMyDistributorFragment when it is null, and MyDistributorFragment once restoreDistributor has
 * fetched one. The preferences tests check the version, the country, the language rows offered per
 * country and the learn-more link. Changing the language goes through a confirmation. On OK it
 * sets Util.currentLanguage, the default locale, the app context's resources and the saved
 * preference, clears SeneCatalog.productCategories, starts SplashScreenActivity and finishes.
 */
package com.norralia.android.senelooks.mainActivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor.FindMyDistributorFragment
import com.norralia.android.senelooks.mainActivity.distributors.myDistributor.MyDistributorFragment
import com.norralia.android.senelooks.mainActivity.home.HomeFragment
import com.norralia.android.senelooks.mainActivity.preferences.PreferencesFragment
import com.norralia.android.senelooks.splashScreen.SplashScreenActivity
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.norralia.android.senelooks.mainActivity.MainScreen.page
import com.norralia.android.senelooks.mainActivity.MainScreen.tap
import java.util.Locale

/** MainActivity's tab bar, preferences tab, overlay and error messages. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        MainScreen.signIn()
        Util.currentDistributor = null
        Util.currentLanguage = "en"
        // Locale.setDefault is process-wide, and the language test sets it to Spanish, so it is
        // reset to US before each test.
        Locale.setDefault(Locale.US)
    }

    /** The distributor the splash chain restores from the saved id (SplashScreenPresenter.retrieveMyDistributor). */
    private fun restoreDistributor(id: String) = runBlocking {
        // runBlocking waits for the fetch. The returned data is stored in Util.currentDistributor,
        // which the tab bar reads at tap time.
        Util.currentDistributor = DistributorFetchInteractor.getDistributorById(id).data
    }

    @Test
    fun myDistributorTabOpensFindWithoutADistributorAndTheirPageWithOne() {
        val activity = MainScreen.start().get()
        // Without a distributor the activity opens on Home.
        assertTrue(activity.page is HomeFragment)
        activity.tap(R.id.tabbar_my_distributor)
        assertTrue(activity.page is FindMyDistributorFragment)

        // Setting the distributor while the activity is running still works, because the fragment
        // is chosen when the tab is tapped, not at start.
        restoreDistributor("12345")
        activity.tap(R.id.tabbar_home)
        assertTrue(activity.page is HomeFragment)
        activity.tap(R.id.tabbar_my_distributor)
        assertTrue(activity.page is MyDistributorFragment)
        // The bottom bar's selected item must follow the tab that was tapped.
        assertEquals(R.id.tabbar_my_distributor, activity.findViewById<BottomNavigationView>(R.id.activity_main_tabbarBottomNav).selectedItemId)
    }

    @Test
    fun showDistributorExtraOpensTheDistributorTabDirectly() {
        restoreDistributor("12345")
        // With the show-distributor flag and a distributor set, the activity opens directly on
        // MyDistributorFragment and marks that tab selected.
        val activity = MainScreen.start(showDistributor = true).get()
        assertTrue(activity.page is MyDistributorFragment)
        assertEquals(R.id.tabbar_my_distributor, activity.findViewById<BottomNavigationView>(R.id.activity_main_tabbarBottomNav).selectedItemId)
    }

    @Test
    fun preferencesShowVersionCountryLanguagesAndTheLearnMoreLink() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        val activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_preferences)
        val view = (activity.page as PreferencesFragment).fragmentView

        assertEquals("Version 2.2.0 (59)", view.findViewById<TextView>(R.id.fragment_preferences_textView_appVersion).text.toString())
        // The country label is the name passed to MainScreen.locate.
        assertEquals("United States", view.findViewById<TextView>(R.id.fragment_preferences_textViewCurrentCountry).text.toString())
        val rows = languageRows(view)
        // The US offers English and then Spanish. The check mark follows Util.currentLanguage,
        // which is en here.
        assertEquals(listOf("English", "Spanish"), rows.map { it.findViewById<TextView>(R.id.cell_language_textViewLanguage).text.toString() })
        assertEquals(listOf(true, false), rows.map { checked(it) })

        view.findViewById<View>(R.id.fragment_preferences_learnMoreAboutNorralia_container).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://seneweb.norralia.com", it.dataString)
        }
    }

    @Test
    fun hongKongOffersEnglishAndChinese() {
        MainScreen.locate("HK", "Hong Kong", 22.28, 114.16)
        Util.currentLanguage = "zh"
        val activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_preferences)
        val view = (activity.page as PreferencesFragment).fragmentView

        assertEquals("\u9999\u6e2f", view.findViewById<TextView>(R.id.fragment_preferences_textViewCurrentCountry).text.toString())
        val rows = languageRows(view)
        assertEquals(listOf("\u82f1\u6587", "\u4e2d\u6587 (\u7e41\u9ad4)"), rows.map { it.findViewById<TextView>(R.id.cell_language_textViewLanguage).text.toString() })
        // With zh as the current language, the second row carries the check mark.
        assertEquals(listOf(false, true), rows.map { checked(it) })
    }

    @Test
    fun pickingAnotherLanguageAsksThenAppliesSavesAndRestartsAtTheSplash() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        // A category is added so the test can show that the language change clears the list.
        SeneCatalog.productCategories.add("LipSense")
        val activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_preferences)
        val spanish = languageRows((activity.page as PreferencesFragment).fragmentView)[1]

        spanish.performClick()
        // Cancelling keeps the language and starts nothing.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE, "Are you sure?")
        assertEquals("en", Util.currentLanguage)
        assertNull(shadowOf(activity).nextStartedActivity)

        spanish.performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE, "Are you sure?")
        // On OK the new language is applied in every place it is kept, and the activity restarts
        // at the splash and finishes.
        assertEquals("es", Util.currentLanguage)
        assertEquals("es", Locale.getDefault().language)
        assertEquals("es", GlobalContext.getContext().resources.configuration.locales[0].language)
        assertEquals("es", SharedPreferencesUtil.getCurrentLang(app))
        assertTrue(SeneCatalog.productCategories.isEmpty())
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun overlayBlocksTouchesWhileShownAndErrorsShowInADialog() {
        val activity = MainScreen.start().get()
        val overlay = activity.findViewById<View>(R.id.loading_spinner_container)
        // The overlay blocks input by setting FLAG_NOT_TOUCHABLE on the window. touchable() is
        // true while that bit is clear.
        fun touchable() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(touchable())

        // Showing and hiding the overlay must change both the view's visibility and the window
        // flag.
        activity.showLoadingSpinner()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertFalse(touchable())
        activity.hideLoadingSpinner()
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(touchable())

        // Errors appear in a dialog that carries the message text unchanged.
        activity.showErrorMessage("The server is unavailable.")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("The server is unavailable.", shadowOf(dialog).message.toString())
    }

    private fun languageRows(view: View) = MainScreen.rows(view.findViewById(R.id.fragment_preferences_recyclerView_language))

    /**
     * Equal constant states mean the row shows the check mark icon. Any other drawable reads as
     * unchecked.
     */
    private fun checked(row: View) = row.findViewById<ImageView>(R.id.cell_language_imgViewCheckmark).drawable.constantState ==
        ContextCompat.getDrawable(app, R.drawable.ico_checkmark)!!.constantState

    private fun clickLatestDialog(button: Int, title: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The title is checked before clicking, so a different dialog on top fails the test
        // instead of being answered.
        assertEquals(title, shadowOf(dialog).title.toString())
        dialog.getButton(button).performClick()
        // Drains the main looper so the work the button posted, such as the restart, has run
        // before the asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }
}
