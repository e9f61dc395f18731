/*
 * Tests choosing a distributor from the search results and the my-distributor page that follows,
 * inside MainActivity. Before each test the token is fetched and Util.currentDistributor is
 * cleared. A test then either goes through the find page by id, or preloads the distributor with
 * DistributorFetchInteractor so the tab opens directly on MyDistributorFragment. Checks cover the
 * confirmation dialog (cancel stores nothing, confirm stores the id in shared preferences and Util
 * and switches the page), the shown details and photo, and the intents started by the site link,
 * social, text, call and email buttons.
 */
package com.norralia.android.senelooks.mainActivity.distributors

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.mainActivity.MainScreen
import com.norralia.android.senelooks.mainActivity.MainScreen.page
import com.norralia.android.senelooks.mainActivity.MainScreen.tap
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults.DistributorSearchResultsFragment
import com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor.FindMyDistributorFragment
import com.norralia.android.senelooks.mainActivity.distributors.myDistributor.MyDistributorFragment
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import kotlinx.coroutines.runBlocking

/** Choosing a distributor from the results, and the my-distributor page. */
@RunWith(RobolectricTestRunner::class)
class MyDistributorTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun signIn() {
        MainScreen.signIn()
        // Cleared so that, unless a test loads one, the tab shows the find page.
        Util.currentDistributor = null
    }

    /** The my-distributor page for the distributor the splash chain restored from the saved id. */
    private fun openMyDistributorPage(id: String) {
        // getDistributorById is awaited inside runBlocking, and its data is placed in Util before
        // the activity starts, so the tab chooses MyDistributorFragment.
        runBlocking { Util.currentDistributor = DistributorFetchInteractor.getDistributorById(id).data }
        activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_my_distributor)
        assertTrue(activity.page is MyDistributorFragment)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Cast to AlertDialog for getButton; the dialog is fetched again each time because every click
     * opens a new one.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun confirmingAResultStoresItAndOpensTheMyDistributorPage() {
        activity = MainScreen.start().get()
        activity.tap(R.id.tabbar_my_distributor)
        activity.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId).setText("12346")
        activity.tap(R.id.fragment_find_my_distributor_btnEnterId)
        TestSdk.idleUntil(20) { activity.page is DistributorSearchResultsFragment }
        // single() also asserts that the id lookup produced exactly one row.
        val row = MainScreen.rows(activity.findViewById<RecyclerView>(R.id.fragment_distributor_search_results_recyclerViewDistributors)).single()

        row.performClick()
        assertEquals(app.getString(R.string.select_this_person), shadowOf(latestDialog()).message.toString())
        // Cancelling must leave no distributor set and keep the results page.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The main looper is drained so the handlers posted by the dialog click have run before
        // the checks.
        ShadowLooper.idleMainLooper()
        assertNull(Util.currentDistributor)
        assertTrue(activity.page is DistributorSearchResultsFragment)

        // The same row view is clicked again, which opens a fresh confirmation dialog.
        row.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The confirm handler's page switch is a fragment transaction, so it is run before
        // asserting the new page.
        activity.supportFragmentManager.executePendingTransactions()
        // The choice is kept in two places: the stored preference and the in-memory
        // Util.currentDistributor.
        assertEquals(12346, SharedPreferencesUtil.getDistId(app))
        assertEquals(12346, Util.currentDistributor!!.distId)
        assertTrue(activity.page is MyDistributorFragment)
        assertEquals("Maria Garcia", text(R.id.fragment_my_distributor_txtViewDistributorName))
    }

    @Test
    fun myDistributorPageShowsTheChosenDistributorAndChangeOpensFind() {
        openMyDistributorPage("12345")
        assertEquals("Jane Doe", text(R.id.fragment_my_distributor_txtViewDistributorName))
        // This page labels the id "Distributor ID: " and not with the "#" form the results rows
        // use.
        assertEquals("Distributor ID: 12345", text(R.id.fragment_my_distributor_txtViewDistributorId))
        assertEquals("Dallas, TX 75201", text(R.id.fragment_my_distributor_txtViewDistributorLocation))
        assertEquals("https://www.example.com/janedoe", text(R.id.cell_distributor_info_txtViewMySeneSiteLink))
        assertEquals("2145550101", text(R.id.cell_distributor_info_txtViewPhoneNumber))
        assertEquals("jane.doe@example.com", text(R.id.cell_distributor_info_txtViewEmailAddr))
        // The photo comes from the backend's URL, cropped to 100 x 100 (its colour can't be read back under legacy graphics).
        val photo = activity.findViewById<ImageView>(R.id.fragment_my_distributor_imgViewDistributorImage)
        // The photo loads asynchronously; the wait lasts until a bitmap is present, then its
        // cropped size is checked.
        TestSdk.idleUntil(20) { photo.drawable is BitmapDrawable }
        (photo.drawable as BitmapDrawable).bitmap.let { assertEquals(100 to 100, it.width to it.height) }

        activity.tap(R.id.cell_distributor_info_txtViewMySeneSiteLink)
        // The site link opens a view intent whose data is the distributor's site address.
        assertEquals("https://www.example.com/janedoe", shadowOf(activity).nextStartedActivity.dataString)

        // The change button goes back to the find page.
        activity.tap(R.id.fragment_my_distributor_btnChangeMyDistributor)
        assertTrue(activity.page is FindMyDistributorFragment)
    }

    @Test
    fun socialButtonsOpenTheirUrlOrSayThereIsNone() {
        // Maria Garcia has only an Instagram account.
        openMyDistributorPage("12346")
        // This button's view intent carries the account address.
        activity.tap(R.id.fragment_my_distributor_btnInstagramAccount)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://www.instagram.example/mariagarcia", it.dataString)
        }
        // Each button without an account shows its own "no account" message; the positive button
        // only dismisses it.
        for ((button, none) in listOf(
            R.id.fragment_my_distributor_btnFacebookAccount to R.string.this_distributor_no_facebook,
            R.id.fragment_my_distributor_btnTwitterAccount to R.string.this_distributor_no_twitter,
            R.id.fragment_my_distributor_btnYoutubeAccount to R.string.this_distributor_no_youtube)) {
            activity.tap(button)
            assertEquals(app.getString(none), shadowOf(latestDialog()).message.toString())
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // nextStartedActivity removes intents from the queue, so null here means the button
            // started nothing.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun textCallAndEmailStartTheIntentsTheCodeBuilds() {
        // A stub messaging activity is registered so the text button's SENDTO smsto intent has an
        // activity that handles it.
        val messages = ComponentName("org.example.sms", "org.example.sms.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(messages)
        shadowOf(app.packageManager).addIntentFilterForActivity(messages, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("smsto")
        })
        openMyDistributorPage("12345")

        activity.tap(R.id.cell_distributor_info_btnTextMessage)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("smsto:2145550101", it.dataString)
            // The message body opens with a greeting by first name followed by a comma and a
            // space.
            assertEquals("Hi Jane, ", it.getStringExtra("sms_body"))
        }

        // Without the CALL_PHONE permission the call button only opens the dialer, with
        // ACTION_DIAL.
        activity.tap(R.id.cell_distributor_info_btnCall)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:2145550101", it.dataString)
        }
        // Once the permission is granted, the same tap places the call with ACTION_CALL and the
        // same number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.tap(R.id.cell_distributor_info_btnCall)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_CALL, it.action)
            assertEquals("tel:2145550101", it.dataString)
        }

        activity.tap(R.id.cell_distributor_info_btnEmail)
        // The email intent is wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated; the suppression keeps that warning out.
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("vnd.android.cursor.dir/email", email.type)
        assertArrayEquals(arrayOf("jane.doe@example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Product Purchase Inquiry", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
