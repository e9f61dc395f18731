/*
 * Hosts the main screen: a bottom tab bar whose selection swaps one page fragment into the
 * activity_main_fragmentHome container, with a loading overlay shown while startup work runs. On a
 * normal start, touches are blocked and MakeupLib is initialized. Only when that succeeds is
 * MainPresenter built, and it ends loading through finishLoading or loadingFailed. The distributor
 * pages call back into this activity through DistributorSearchCallback. A chosen distributor is
 * saved in preferences under "dist_id" and also set through Util.setCurrentDistributor. A
 * language-change broadcast relabels the tabs and clears the product cache while the activity
 * lives.
 */
package com.norralia.android.senelooks.activities.main

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupLib
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.broadcastReceiver.SGBroadcastReceiver
import com.norralia.android.senelooks.constants.SGBroadcastIntent
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.distributors.distributorSearch.DistributorSearchFragment
import com.norralia.android.senelooks.distributors.distributorSearchResults.DistributorSearchResultsFragment
import com.norralia.android.senelooks.distributors.findMyDistributor.FindMyDistributorFragment
import com.norralia.android.senelooks.distributors.myDistributor.MyDistributorFragment
import com.norralia.android.senelooks.interactor.ProductFetchInteractor
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.sgMagicMirror.SGMagicMirrorActivity
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.showDialog_OKCancel
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity :
    AppCompatActivity(),
    DistributorSearchCallback,
    MainView
{
    private val TAG = MainActivity::class.java.simpleName
    // Assigned only inside the MakeupLib success callback, so on the show_distributor path it
    // stays uninitialized, and reading it there would throw.
    private lateinit var presenter: MainPresenter
    // This placeholder is replaced in onCreate before registration, so the receiver onDestroy
    // unregisters is the one onCreate registered.
    private var localizeTabBarLabelBroadcastReceiver = SGBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are not restored: they get their callbacks and data from this activity.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        // The home page is put in place before the listener is attached, so it is shown without
        // dispatching a tab selection.
        homeTabSelected()
        activity_main_tabbarBottomNav.setOnNavigationItemSelectedListener(mOnTabBarItemSelectedListener)
        localizeTabBarLabels()
        // Created before registerReceiver below so the registered instance runs these two steps on
        // every language-change broadcast.
        localizeTabBarLabelBroadcastReceiver = SGBroadcastReceiver {
            localizeTabBarLabels()
            ProductFetchInteractor.clearCache()
        }
        val filter = IntentFilter(SGBroadcastIntent.languageChanged)
        registerReceiver(localizeTabBarLabelBroadcastReceiver, filter)

        activity_main_txtProgressHint.text = Util.localizeString("Connecting")

        // This path skips MakeupLib and the presenter. The listener is already attached, so
        // setting selectedItemId dispatches it, and the listener picks My Distributor or Find
        // Distributor from whatever distributor Util currently holds.
        if (intent.getBooleanExtra("show_distributor", false) == true) {
            activity_main_tabbarBottomNav.selectedItemId = R.id.tabbar_my_distributor
            finishLoading()
        }
        else {
            // Blocks every touch on the window until finishLoading clears the flag; loadingFailed
            // leaves the flag set.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            // The presenter starts its token request as soon as it is constructed, so the request
            // waits until the SDK reports it is initialized.
            initMakeupLib {
                presenter = MainPresenter(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(localizeTabBarLabelBroadcastReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // 200 is the request code proceedToSGMagicMirror passes. Only the first result is
            // checked because only CAMERA is requested. A denial or an empty result, as when the
            // request is interrupted, starts nothing.
            200 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(Intent(this, SGMagicMirrorActivity::class.java))
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Called by the presenter on the main thread, or directly on the show_distributor path. It
    // removes the overlay and restores touches.
    override fun finishLoading() {
        activity_main_progressContainer.visibility = LinearLayout.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    // Swaps the hint for an error message and hides the spinner, but the overlay itself stays
    // visible.
    override fun loadingFailed() {
        activity_main_txtProgressHint.text = Util.localizeString("There was an error connecting\n Try again later")
        activity_main_txtProgressHint.setTextColor(resources.getColor(R.color.colorAccent))
        activity_main_progressBar.visibility = ProgressBar.GONE
    }

    override fun getDistId(): Int {
        // Mode 0 is the activity's private preferences file, the same one
        // showSelectDistributorDialog writes. When nothing is saved, this returns 0, and the
        // presenter treats that as no distributor.
        val prefs = getPreferences(0)
        val distId = prefs.getInt("dist_id", 0)
        return distId
    }

//==============================================================================================================================================================
//  Event handlers
//==============================================================================================================================================================

    private val mOnTabBarItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when(item.itemId) {
            R.id.tabbar_home -> {
                homeTabSelected()
                // Returning true makes the bar show this item as selected.
                return@OnNavigationItemSelectedListener true
            }
            R.id.tabbar_my_distributor -> {

                // The in-memory distributor comes either from the presenter's startup fetch of the
                // saved id or from the selection dialog. When it is null, for example because that
                // fetch failed, the find page is shown instead.
                if (Util.getCurrentDistributor() != null)
                {
                    showMyDistributorPage()
                }
                else {
                    showFindDistributorPage()
                }
                return@OnNavigationItemSelectedListener true
            }
            R.id.tabbar_preferences -> {
                preferencesTabSelected()
                return@OnNavigationItemSelectedListener true
            }
        }

        // For an id not handled above, returning false leaves the bar's current selection
        // unchanged.
        Log.d(TAG, "--> Unknown tab selected")
        false
    }

//==============================================================================================================================================================
//  Find distributor view management
//==============================================================================================================================================================

    override fun showFindDistributorPage()
    {
        // Each page is a fresh instance that receives this activity as its callback before it is
        // committed.
        val findDistributorFragment  = Fragment.instantiate(this, FindMyDistributorFragment::class.java.name) as FindMyDistributorFragment
        findDistributorFragment.setCallback(this)
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on any thread can switch pages.
        runOnUiThread {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // Unlike the home, preferences and My Distributor pages, the distributor search flow
            // is pushed on the back stack, so Back returns through find, search and results.
            fragmentTransaction.replace(R.id.activity_main_fragmentHome, findDistributorFragment).addToBackStack("")
            fragmentTransaction.commit()
        }
    }

    //============================================================================================================================================================
//  Distributor search
//============================================================================================================================================================

    override fun showDistributorSearchPage()
    {
        val distributorSearchFragment  = Fragment.instantiate(this, DistributorSearchFragment::class.java.name) as DistributorSearchFragment
        distributorSearchFragment.setCallback(this)
        runOnUiThread {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.activity_main_fragmentHome, distributorSearchFragment).addToBackStack("")
            fragmentTransaction.commit()
        }
    }

    override fun showDistributorSearchResultsPage(distributors: List<Distributor>)
    {
        val distributorSearchFragment = Fragment.instantiate(this, DistributorSearchResultsFragment::class.java.name) as DistributorSearchResultsFragment
        distributorSearchFragment.setCallback(this)
        // The results list is handed over before the commit, so the fragment already has its data
        // when it is attached.
        distributorSearchFragment.setDistributors(distributors)
        runOnUiThread {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.activity_main_fragmentHome, distributorSearchFragment).addToBackStack("")
            fragmentTransaction.commit()
        }
    }

    override fun showSelectDistributorDialog(distributor: Distributor) {
        Util.showDialog_OKCancel(
                this,
                Util.localizeString("Confirmation"),
                Util.localizeString("Select this person as your distributor?"),
                {
                    // The id is persisted first so the presenter can reload this distributor on
                    // the next launch. The in-memory copy is set next because the My Distributor
                    // tab checks it. The cancel action does nothing.
                    val prefs = getPreferences(0)
                    val editor = prefs.edit()
                    editor.putInt("dist_id", distributor.distId)
                    editor.apply()
                    Util.setCurrentDistributor(distributor)
                    showMyDistributorPage()
                    //TODO: Go to "my distributor" tab
                },
                {
                })
    }

//==============================================================================================================================================================
//  My Distributor view management
//==============================================================================================================================================================

    override fun showMyDistributorPage()
    {
        // This page replaces the container without a back stack entry. It is shown with the status
        // bar visible and the action bar hidden.
        val myDistributorFragment  = Fragment.instantiate(this, MyDistributorFragment::class.java.name) as MyDistributorFragment
        myDistributorFragment.setCallback(this)
        hideStatusBar(false)
        hideActionBar((true))
        runOnUiThread {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.activity_main_fragmentHome, myDistributorFragment)
            fragmentTransaction.commit()
        }
    }

//==============================================================================================================================================================
//  Showing or hiding status and action bar
//==============================================================================================================================================================

    fun hideStatusBar(hidden: Boolean) {
        // FLAG_FULLSCREEN hides the status bar; clearing it shows the status bar again.
        if (hidden) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun hideActionBar(hidden: Boolean) {
        if (hidden) {
            // The !! throws if the activity's theme provides no action bar.
            supportActionBar!!.hide()
        } else {
            supportActionBar!!.show()
        }
    }

//==============================================================================================================================================================
//  Starting the magic mirror activity
//==============================================================================================================================================================

    fun proceedToSGMagicMirror() {
        // Check permissions
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(this, SGMagicMirrorActivity::class.java))
        } else {
            // The result arrives in onRequestPermissionsResult under the same code 200, which then
            // starts the mirror activity.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 200)
        }
    }

//==============================================================================================================================================================
//  Misc
//==============================================================================================================================================================

    private fun localizeTabBarLabels() {
        // Relies on the menu order: index 0 is Home, 1 is My Distributor and 2 is Preferences. A
        // menu with fewer than three items would throw here.
        val menu = activity_main_tabbarBottomNav.menu
        val tabBarItemHome = menu.getItem(0)
        val tabBarItemMyDistributor = menu.getItem(1)
        val tabBarItemPreferences = menu.getItem(2)
        tabBarItemHome.setTitle(Util.localizeString("Home"))
        tabBarItemMyDistributor.setTitle(Util.localizeString("My Distributor"))
        tabBarItemPreferences.setTitle(Util.localizeString("Preferences"))
    }

    /*  Initialize the MakeupLib SDK.   */
    private fun initMakeupLib(completion: () -> Unit) {
        // Initialization reports back through the callback object. On success, it sets the cache
        // size, locale and country before running completion. On failure, completion never runs.
        MakeupLib.init(
                applicationContext,
                MakeupLib.ModelPath.assets("model"),
                object : MakeupLib.InitialCallback {
                    override fun onInitialized() {
                        Log.d(TAG, "[initMakeupLib] SDK init successful")

                        MakeupLib.setMaxCacheSize(50)

                        // These codes are fixed and do not follow the language Util.localizeString
                        // uses.
                        MakeupLib.setLocaleCode("en_US")
                        MakeupLib.setCountryCode("us")
                        completion()
                    }

                    override fun onFailure(error: ErrorCode) {
                        Log.d(TAG, "[initMakeupLib] SDK init failed, error=$error")
                        // loadingFailed changes views, so it is run on the UI thread.
                        runOnUiThread { this@MainActivity.loadingFailed() }
                    }
                }
        )
    }

}
