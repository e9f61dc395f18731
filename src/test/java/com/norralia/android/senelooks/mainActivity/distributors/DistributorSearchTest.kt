/*
 * Drives the distributor search page inside MainActivity under Robolectric, against the backend
 * replacement. Each test signs in, sets a US location, clears any chosen distributor and taps
 * through the my-distributor tab and the find page's search button. The helpers fill the name,
 * city and state, or zip fields and tap the matching button. results() waits for the results page
 * and returns its distributor ids, while nothingSent() proves that validation kept a request from
 * going out. The tests cover field errors, each kind of search, the empty-result toast, a server
 * error, recreating the activity and destroying it while a request runs.
 */
package com.norralia.android.senelooks.mainActivity.distributors

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.mainActivity.MainScreen
import com.norralia.android.senelooks.mainActivity.MainScreen.page
import com.norralia.android.senelooks.mainActivity.MainScreen.tap
import com.norralia.android.senelooks.mainActivity.home.HomeFragment
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearch.DistributorSearchFragment
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults.DistributorSearchResultsFragment
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

/** The search page (reached from the find page's search button), against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class DistributorSearchTest {

    /**
     * Expected texts are resolved from the app's string resources, so the assertions follow the
     * resource values and not literal copies.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept beside the activity because two tests drive the lifecycle through it, with recreate()
     * and pause/stop/destroy.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun openSearchPage() {
        // Sets Util.token and the mobile pass key before the activity exists, so the page's
        // requests can be authorised.
        MainScreen.signIn()
        // Util.currentAddress must be set before the page is built; the New Zealand test calls
        // locate again and then taps back through to the page so the page is built after the
        // change.
        MainScreen.locate("US", "United States", 32.78, -96.80)
        // Util is shared static state, so it is reset for every test; with no distributor the tab
        // opens the find page instead of the my-distributor page.
        Util.currentDistributor = null
        controller = MainScreen.start()
        activity = controller.get()
        // tap() runs the pending fragment transactions, so the page check below sees the switch at
        // once.
        activity.tap(R.id.tabbar_my_distributor)
        activity.tap(R.id.fragment_find_my_distributor_btnSearchDistributors)
        assertTrue(activity.page is DistributorSearchFragment)
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)
    /**
     * A getter, so each read looks the spinner container up again on the current activity.
     */
    private val overlay get() = activity.findViewById<View>(R.id.loading_spinner_container)

    private fun searchByName(first: String, last: String) {
        field(R.id.fragment_distributor_search_fieldByFirstName).setText(first)
        field(R.id.fragment_distributor_search_fieldByLastName).setText(last)
        activity.tap(R.id.fragment_distributor_search_btnSearchName)
    }

    private fun searchByZip(zip: String) {
        field(R.id.fragment_distributor_search_fieldByZip).setText(zip)
        activity.tap(R.id.fragment_distributor_search_btnSearchZip)
    }

    /**
     * Waits for the page switch, checks that the spinner was hidden again, and returns the ids in
     * the order the results page holds them.
     */
    private fun results(): List<Int> {
        TestSdk.idleUntil(20) { activity.page is DistributorSearchResultsFragment }
        assertEquals(View.GONE, overlay.visibility)
        return (activity.page as DistributorSearchResultsFragment).distributors.map { it.distId }
    }

    /** Nothing was sent: the overlay never came up and the page stays. */
    private fun nothingSent() {
        // Checked right after the tap: a request that went out would have shown the spinner.
        assertEquals(View.GONE, overlay.visibility)
        // The short wait and the looper drain give any late reply the chance to switch the page,
        // so a still-present search page really means nothing came back.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.page is DistributorSearchFragment)
    }

    @Test
    fun missingOrOneLetterNamesShowTheFieldErrorsAndSendNothing() {
        val first = field(R.id.fragment_distributor_search_fieldByFirstName)
        val last = field(R.id.fragment_distributor_search_fieldByLastName)
        // Empty fields get the required message, not the two-letter message.
        searchByName("", "")
        assertEquals(app.getString(R.string.field_is_required), first.error)
        assertEquals(app.getString(R.string.field_is_required), last.error)
        nothingSent()

        searchByName("J", "D")
        assertEquals(app.getString(R.string.must_contain_two_letters), first.error)
        assertEquals(app.getString(R.string.must_contain_two_letters), last.error)
        nothingSent()

        // One valid field clears its own error, but the other still fails, so the search is still
        // blocked.
        searchByName("Jane", "D")
        assertNull(first.error)
        assertEquals(app.getString(R.string.must_contain_two_letters), last.error)
        nothingSent()
    }

    @Test
    fun aNameListsTheMatchingDistributors() {
        searchByName("Sarah", "Johnson")
        assertEquals(listOf(45678), results())
    }

    @Test
    fun aCityAndAStatePickedFromTheServersRegionsListTheMatchingDistributors() {
        val search = activity.page as DistributorSearchFragment
        // Reading regionStrings fails until the server's regions have arrived, so runCatching
        // turns the failure into a retry of the wait.
        TestSdk.idleUntil(20) { runCatching { search.regionStrings }.isSuccess }
        activity.tap(R.id.fragment_distributor_search_fieldByState)
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The entry is found by its label and not by its position, so the order of the server's
        // regions doesn't matter.
        val texas = picker.items.indexOfFirst { it.toString() == "TX - Texas" }
        picker.clickOnItem(texas)
        // Only the code before the dash is written into the field.
        assertEquals("TX", activity.findViewById<TextView>(R.id.fragment_distributor_search_fieldByState).text.toString())

        field(R.id.fragment_distributor_search_fieldByCity).setText("Dallas")
        activity.tap(R.id.fragment_distributor_search_btnSearchLocation)
        assertEquals(listOf(12345), results())
    }

    @Test
    fun inNewZealandTheStateFieldIsHiddenAndTheCityAloneIsSearched() {
        MainScreen.locate("NZ", "New Zealand", -36.85, 174.76)
        activity.tap(R.id.tabbar_my_distributor)
        activity.tap(R.id.fragment_find_my_distributor_btnSearchDistributors)
        // With a New Zealand address the state picker is gone, and the city alone is enough to
        // search.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_distributor_search_fieldByState).visibility)

        field(R.id.fragment_distributor_search_fieldByCity).setText("Auckland")
        activity.tap(R.id.fragment_distributor_search_btnSearchLocation)
        assertEquals(listOf(56789), results())
    }

    @Test
    fun aFiveDigitZipListsTheMatchingDistributors() {
        searchByZip("80202")
        assertEquals(listOf(23456), results())
    }

    @Test
    fun turningTheDeviceOnTheResultsPageShowsHomeAgain() {
        searchByZip("80202")
        results()

        // After recreation the results page is not restored; the activity starts again on home.
        controller.recreate()
        assertTrue(controller.get().page is HomeFragment)
    }

    @Test
    fun leavingTheScreenWhileASearchRunsDropsItsAnswer() {
        searchByZip("80202")
        // The activity is torn down while the zip request is still in flight.
        controller.pause().stop().destroy()

        // Twenty rounds of 100 ms, each draining the main looper, give the reply time to arrive;
        // no alert means the answer never reached the dead screen.
        repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aZipOfAnotherLengthShowsZipMustBe() {
        val zip = field(R.id.fragment_distributor_search_fieldByZip)
        // The empty string, four digits and six digits all get the same zip message, so only
        // exactly five digits pass.
        for (wrong in listOf("", "8020", "802021")) {
            searchByZip(wrong)
            assertEquals(app.getString(R.string.zip_must_be), zip.error)
            nothingSent()
        }
    }

    @Test
    fun noMatchSaysNoDistributorsFound() {
        searchByName("Zelda", "Zz")
        TestSdk.idleUntil(20) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.no_distributors_found), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(activity.page is DistributorSearchFragment)
    }

    @Test
    fun aServerErrorHidesTheOverlayAndShowsTheMessage() {
        // The backend's data file is corrupted so that the server fails; the finally block
        // restores it even if the wait times out, so later tests still see valid data.
        val data = TestBackend.dataDir.resolve("distributors.json")
        val saved = Files.readString(data)
        Files.writeString(data, "{ broken")
        try {
            searchByZip("80202")
            TestSdk.idleUntil(20) { ShadowAlertDialog.getLatestAlertDialog() != null }
        } finally {
            Files.writeString(data, saved)
        }
        assertEquals(View.GONE, overlay.visibility)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The alert shows the HTTP status text, and the page stays on the search form.
        assertTrue(message, message.startsWith("HTTP 500"))
        assertTrue(activity.page is DistributorSearchFragment)
    }
}
