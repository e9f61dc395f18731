/*
 * Tests the find page of the my-distributor tab inside MainActivity against the backend
 * replacement. Each test signs in, clears the chosen distributor so the tab opens on the find
 * page, and starts from there. The tests check how the enter-id button's enabled state follows the
 * field, lookup by id (a match opens the results page, an unknown id shows a toast), and the
 * near-me flow. In that flow location permissions and a GPS fix are simulated, and the rows'
 * texts, order and downloaded photos are read back.
 */
package com.norralia.android.senelooks.mainActivity.distributors

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.mainActivity.MainScreen
import com.norralia.android.senelooks.mainActivity.MainScreen.page
import com.norralia.android.senelooks.mainActivity.MainScreen.tap
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults.DistributorSearchResultsFragment
import com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor.FindMyDistributorFragment
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The find page of the my-distributor tab, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class FindMyDistributorTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun openFindPage() {
        MainScreen.signIn()
        // Util is shared across tests; a leftover distributor would make the tab open the
        // my-distributor page instead.
        Util.currentDistributor = null
        activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_my_distributor)
        assertTrue(activity.page is FindMyDistributorFragment)
    }

    /**
     * Getters, so each access finds the view on the page currently shown.
     */
    private val idField get() = activity.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId)
    private val overlay get() = activity.findViewById<View>(R.id.loading_spinner_container)

    private fun enterId(id: String) {
        idField.setText(id)
        // The button is only enabled when the field has text, so the text is set before the tap.
        activity.tap(R.id.fragment_find_my_distributor_btnEnterId)
    }

    @Test
    fun enterIdButtonIsEnabledOnlyWhileTheFieldHasText() {
        val button = activity.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId)
        // The field starts empty, so the button starts disabled; a single character is enough to
        // enable it, and clearing the field disables it again.
        assertFalse(button.isEnabled)
        idField.setText("1")
        assertTrue(button.isEnabled)
        idField.setText("12")
        assertTrue(button.isEnabled)
        idField.setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun anExistingIdOpensTheResultsWithThatDistributor() {
        enterId("23456")
        TestSdk.idleUntil(20) { activity.page is DistributorSearchResultsFragment }
        // An id lookup gives a one-item list holding just that distributor.
        assertEquals(listOf(23456), (activity.page as DistributorSearchResultsFragment).distributors.map { it.distId })
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun anUnknownIdSaysNoDistributorsFound() {
        // No distributor in the backend data has this id, so the answer is the toast and the page
        // stays.
        enterId("99999")
        TestSdk.idleUntil(20) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.no_distributors_found), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.page is FindMyDistributorFragment)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun nearMeListsTheDistributorsWithinTheRadiusNearestFirst() {
        // Both location permissions are granted and the GPS provider is enabled, so the page can
        // receive the fix that simulateLocation delivers below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        activity.tap(R.id.fragment_find_my_distributor_btnDistributorsNearMe)
        // The spinner comes up as soon as the button is tapped and stays up until a fix arrives.
        assertEquals(View.VISIBLE, overlay.visibility)
        // A fix in Irving: Maria Garcia (Irving) is nearest, Jane Doe (Dallas, ~15 km) next; the rest are far away.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 32.8140
            longitude = -96.9400
            time = System.currentTimeMillis()
        })
        // The fix triggers the search; the results page replaces the find page and the spinner
        // goes away again.
        TestSdk.idleUntil(20) { activity.page is DistributorSearchResultsFragment }
        assertEquals(View.GONE, overlay.visibility)

        // Each row shows photo, name, number and place.
        val rows = MainScreen.rows(activity.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors))
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Maria Garcia", "Jane Doe"), rows.map { text(it, R.id.cell_distributor_search_results_txtDistributorName) })
        // Results show the id with a "Distributor #" prefix, and the ids follow the same
        // nearest-first order as the names.
        assertEquals(listOf("Distributor #12346", "Distributor #12345"), rows.map { text(it, R.id.cell_distributor_search_results_txtDistributorId) })
        assertEquals(listOf("Irving, TX 75038", "Dallas, TX 75201"), rows.map { text(it, R.id.cell_distributor_search_results_txtDistributorLocation) })
        // The photos come from the backend's URLs, cropped to 100 x 100 (their colour can't be read back under legacy graphics).
        val photos = rows.map { it.findViewById<ImageView>(R.id.cell_distributor_search_results_imgViewDistributor) }
        // Photos load asynchronously, so the wait lasts until every row's ImageView holds a
        // bitmap.
        TestSdk.idleUntil(20) { photos.all { it.drawable is BitmapDrawable } }
        assertEquals(listOf(100 to 100, 100 to 100), photos.map { (it.drawable as BitmapDrawable).bitmap.let { b -> b.width to b.height } })
    }
}
