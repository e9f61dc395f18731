/*
 * Hosts a bottom tab bar and one fragment container, and switches pages by replacing whatever
 * fragment sits in R.id.activity_main_fragmentHome. Each page is created with
 * Fragment.instantiate, given this activity as its callbacks, and committed on the UI thread. The
 * distributor fragments call back into the activity to show or hide the loading spinner, report
 * errors and move between the search, results, find and my-distributor pages.
 * Util.currentDistributor is shared state: it decides which distributor page the tab opens, and
 * confirming a selection sets it. Most page methods also set status-bar and action-bar visibility,
 * because these window settings stay as the last page left them.
 */
package com.norralia.android.senelooks.mainActivity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.mainActivity.distributors.LoadingSpinnerCallback
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearch.DistributorSearchFragment
import com.norralia.android.senelooks.mainActivity.distributors.distributorSearchResults.DistributorSearchResultsFragment
import com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor.FindMyDistributorFragment
import com.norralia.android.senelooks.mainActivity.distributors.myDistributor.MyDistributorFragment
import com.norralia.android.senelooks.mainActivity.home.HomeFragment
import com.norralia.android.senelooks.mainActivity.preferences.PreferencesFragment
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.displayErrorMessage
import com.norralia.android.senelooks.utilities.showDialogOKCancel

class MainActivity : AppCompatActivity(),
    LoadingSpinnerCallback,
    DistributorSearchCallback
{
    private val TAG = "MainActivity"
    // May be null, so the error and confirmation paths check it and do nothing when it is missing.
    private val context = GlobalContext.context

    // Returning true marks the tapped item as selected in the bar, and returning false leaves the
    // selection unchanged.
    private val mOnTabBarItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        return@OnNavigationItemSelectedListener when (item.itemId) {
            R.id.tabbar_home -> {
                homeTabSelected()
                true
            }
            R.id.tabbar_my_distributor -> {
                // With no current distributor yet, the tab opens the find page instead, so the
                // my-distributor page is only reached once one is set.
                if (Util.currentDistributor != null) {
                    showMyDistributorPage()
                } else {
                    showFindDistributorPage()
                }
                true
            }
            R.id.tabbar_preferences -> {
                preferencesTabSelected()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are not restored: they get their callbacks and data from this activity, which
        // the system does not restore with them.
        super.onCreate(null)

        setContentView(R.layout.activity_main)

        // The first page is shown directly, before the listener is attached, so it does not depend
        // on a tab selection event.
        homeTabSelected()

        findViewById<BottomNavigationView>(R.id.activity_main_tabbarBottomNav).setOnNavigationItemSelectedListener(mOnTabBarItemSelectedListener)

        // Open the distributor tab when requested by the launching intent.
        if (intent.getBooleanExtra("show_distributor", false)) {
            // This has to come after the listener is attached on the line above: setSelectedItemId
            // fires that listener, which then swaps in the distributor page.
            findViewById<BottomNavigationView>(R.id.activity_main_tabbarBottomNav).setSelectedItemId(R.id.tabbar_my_distributor)
        }
    }

    override fun onResume() {
        super.onResume()

        // Cleared every time the activity comes back to the foreground.
        Util.loadingMagicMirrorActivity = false
    }

    override fun showLoadingSpinner() {
        // Prevent user touches while loading.
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks touches for the whole window, so each call needs a matching
        // hideLoadingSpinner, or the screen stays unresponsive.
        window.setFlags (
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideLoadingSpinner() {
        // Re-enable user touches after loading finishes.
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun showErrorMessage(errorMessage: String) {
        if (context != null) {
            // With a null context, the message is dropped without any feedback.
            Util.displayErrorMessage(this, context, errorMessage)
        }
    }

    override fun showDistributorSearchPage() {
        // The callbacks are set as properties after the fragment is built, not passed as
        // arguments, so a copy recreated by the system would not have them.
        val distributorSearchFragment = Fragment.instantiate(this, DistributorSearchFragment::class.java.name) as DistributorSearchFragment
        distributorSearchFragment.distributorSearchCallback = this
        distributorSearchFragment.loadingSpinnerCallback = this

        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so fragments can call this from background work.
        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentHome, distributorSearchFragment).commit()
        }
    }

    override fun showDistributorSearchResultsPage(distributors: List<Distributor>) {
        val fragment = Fragment.instantiate(this, DistributorSearchResultsFragment::class.java.name) as DistributorSearchResultsFragment
        fragment.callback = this
        // The same list object is handed to the results page.
        fragment.distributors = distributors

        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentHome, fragment).commit()
        }
    }

    override fun showSelectDistributorDialog(distributor: Distributor) {
        // Ask For Confirmation
        if (context != null) {
            Util.showDialogOKCancel (
                this@MainActivity,
                this.context,
                this.context.getString(R.string.confirmation),
                this.context.getString(R.string.select_this_person),
                onOK = {
                    // Anonymous function that will be called when
                    // the user clicks Yes

                    SharedPreferencesUtil.setDistId(this@MainActivity, distributor.distId)
                    Util.currentDistributor = distributor
                    showMyDistributorPage()
                },
                onCancel = {
                    // Anonymous function that will be called when
                    // the user clicks Cancel
                }
            )
        }
    }

    // Called from both the tab listener and the confirmation dialog; the selected tab in the bar
    // is not changed here.
    override fun showMyDistributorPage() {
        val fragment = Fragment.instantiate(this, MyDistributorFragment::class.java.name) as MyDistributorFragment
        fragment.callback = this

        // Shows the status bar but hides the action bar.
        hideStatusBar(false)
        hideActionBar(true)

        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentHome, fragment).commit()
        }
    }

    // Unlike the other pages, this leaves both bars as the previous page set them.
    override fun showFindDistributorPage() {
        val fragment = Fragment.instantiate(this, FindMyDistributorFragment::class.java.name) as FindMyDistributorFragment
        fragment.distributorSearchCallback = this
        fragment.loadingSpinnerCallback = this

        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentHome, fragment).commit()
        }
    }

    // <editor-fold desc="Private">

    private fun hideStatusBar(hidden: Boolean) {
        // FLAG_FULLSCREEN hides the status bar, and clearing it brings the status bar back.
        if (hidden) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun hideActionBar(hidden: Boolean) {
        if (hidden) {
            // The !! throws if the current theme provides no support action bar.
            supportActionBar!!.hide()
        } else {
            supportActionBar!!.show()
        }
    }

    private fun homeTabSelected() {
        val fragment = Fragment.instantiate (
            this,
            HomeFragment::class.java.name
        ) as HomeFragment

        // Home is the only page that hides both the status bar and the action bar.
        this.hideStatusBar(true)
        this.hideActionBar(true)

        runOnUiThread {
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_main_fragmentHome, fragment)
                .commit()
        }
    }

    private fun preferencesTabSelected() {
        val fragment = Fragment.instantiate(this, PreferencesFragment::class.java.name) as PreferencesFragment

        // Same bar settings as the my-distributor page: status bar shown, action bar hidden.
        hideStatusBar(false)
        hideActionBar(true)

        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(R.id.activity_main_fragmentHome, fragment).commit()
        }
    }

    // </editor-fold>
}
