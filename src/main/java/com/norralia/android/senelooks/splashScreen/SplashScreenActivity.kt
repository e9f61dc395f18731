package com.norralia.android.senelooks.splashScreen

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.util.Locale
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupLib
import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneApp
import com.norralia.android.senelooks.decommisionActivity.DecommisonAppLaunchActivity
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.showDialogOKCancel

/**
 * Acts as its own LocationListener so that getCurrentLocation can request a single fix.
 * onLocationChanged keeps the fix's address, then starts the SDK and the presenter.
 */
class SplashScreenActivity : AppCompatActivity(), SplashScreenView, LocationListener {

    // Member variables
    val context = GlobalContext.context
    internal val TAG = "SplashScreenActivity"
    private lateinit var locationProvider: String
    private lateinit var presenter: SplashScreenPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Take up the full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The !! throws if the activity's theme provides no support action bar.
        supportActionBar!!.hide()

        // Get the preferred location provider
        locationProvider = Util.getLocationProvider(this)

        // Every onCreate ends here, handing off to the decommission screen. The location and SDK
        // steps are not started from onCreate.
        launchTheBrowser()
    }

    // EVENT: fired to end this activity and open the decommission launch screen
    override fun launchTheBrowser() {

        val mainActivityIntent = Intent(this, DecommisonAppLaunchActivity::class.java)
        startActivity(mainActivityIntent)
        // Finishing removes the splash screen from the back stack, so Back does not return to it.
        finish()
    }

    // EVENT: received when a user has granted / denied permissions to this app
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only request code 204 with a granted first result goes on to fetch the location. Any
            // other code, an empty result or a denial falls through to the error.
            204 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User granted the permission request, start retrieving the location
                    getCurrentLocation(locationProvider)
                    // Returning skips the permission error below.
                    return
                }
            }
        }

        // Permissions failed, report the error and halt execution on this activity
        val error = context?.getString(R.string.location_permissions_required)
        // If the global context is null, no error is shown and the spinner stays as it was.
        if (error != null) {
            onInitializationError(error)
        }
    }

    // EVENT: fired when the app has been successfully initialized and is ready for use
    override fun onInitialized() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // The splash screen is finished so MainActivity becomes the bottom of the back stack.
        finish()
    }

    // EVENT: fired when an error occurs during initialization
    override fun onInitializationError(errorMessage: String) {
        // Show the error message and stop any animation of the spinner
        findViewById<TextView>(R.id.splash_screen_spinner_text).text = errorMessage
        findViewById<TextView>(R.id.splash_screen_spinner_text).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.splash_screen_spinner_text).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.splash_screen_spinner_progressBar).visibility = View.INVISIBLE
    }

    // EVENT: fired when an error occurs during initialization, parse the exception and show a readable error message
    override fun onInitializationError(exception: Exception) {
        // Show the error message and stop any animation of the spinner
        findViewById<TextView>(R.id.splash_screen_spinner_text).text = Util.parseErrorMessage(this, exception)
        findViewById<TextView>(R.id.splash_screen_spinner_text).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<TextView>(R.id.splash_screen_spinner_text).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.splash_screen_spinner_progressBar).visibility = View.INVISIBLE
    }

    // EVENT: fired when the version is too low to even continue functioning
    override fun updateRequired() {
        // If either string cannot be read, no dialog appears and nothing else happens.
        val title = context?.getString(R.string.update_required) ?: return
        val message = context?.getString(R.string.update_required_message) ?: return
        // OK opens the store listing through a market: URI. Cancel shows the update-required
        // error, which hides the spinner and goes no further.
        Util.showDialogOKCancel(this, this.context, title, message,
            { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norralia.android.senelooks"))) },
            { onInitializationError(getString(R.string.update_is_required)) })
    }

    // EVENT: FIRED WHEN A NEW VERSION OF THE PLATFORM SOFTWARE IS AVAILABLE, BUT NOT REQUIRED
    override fun updateAvailable() {
        val title = context?.getString(R.string.update_available) ?: return
        val message = this.context?.getString(R.string.new_version_available) ?: return
        // Declining an optional update still continues setup through the presenter.
        Util.showDialogOKCancel(this, this.context, title, message,
            { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norralia.android.senelooks"))) },
            { presenter.finishSetup() })
    }

    override fun onLocationChanged(location: Location) {
        Thread {
            try {
                Geocoder(this, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()?.let { Util.currentAddress = it }
            } catch (e: IOException) {
                Log.d(TAG, "[onLocationChanged] Address lookup failed, error=$e")
            }
            runOnUiThread {
                initMakeupLib { presenter = SplashScreenPresenter(this, SharedPreferencesUtil.getDistId(this)) }
            }
        }.start()
    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    // GET THE LOCATION OF THE DEVICE
    private fun getCurrentLocation(locationProvider: String) {

        // Update the spinner message with the location being retrieved
        val retrievingLocationMessage = context?.getString(R.string.retrieving_location)
        if (retrievingLocationMessage != null) {
            showSpinnerMessage(retrievingLocationMessage)
        }

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val looper = Looper.getMainLooper()
            // One fix is delivered on the main thread to this activity's onLocationChanged.
            locationManager.requestSingleUpdate(locationProvider, this, looper)
        } catch (e: SecurityException) {
            // Permissions failed, report the error and halt execution on this activity
            onInitializationError(e.localizedMessage ?: e.toString())
        }
    }


    //region ********************************************** MAKEUP SDK METHODS ***********************************************************************

    // INITIALIZES THE MAKEUP SDK
    private fun initMakeupLib(completion: () -> Unit) {

        // Update the spinner message with the services being started
        val startingServicesMessage = context?.getString(R.string.starting_services)
        if (startingServicesMessage != null) {
            showSpinnerMessage(startingServicesMessage)
        }

        // Initialize the Makeup SDK with the model folder in the assets
        MakeupLib.init(applicationContext, MakeupLib.ModelPath.assets("model"), object: MakeupLib.InitialCallback {
            // All settings below are applied only after init succeeds. The completion runs only
            // after the mapping update and preview mode both finish.
            override fun onInitialized() {
                Log.d(TAG, "[initMakeupLib] SDK init successful")

                MakeupLib.setMaxCacheSize(50)
                MakeupLib.setLocaleCode(Util.getLocaleCodeForMakeupSdk())
                MakeupLib.setCountryCode(Util.getCountryCodeForMakeupSdk())
                MakeupLib.setMappingMode(true)
                MakeupLib.updateMappingFromServer(object: MakeupLib.EnableMappingModeCallback {
                    override fun onSuccess() {
                        // Preview mode follows Util.isDebug(), so it is on only in debug builds.
                        MakeupLib.setPreviewMode(Util.isDebug()) {
                            completion()
                        }
                    }

                    override fun onFailure(error: ErrorCode?) {
                        // Update mapping failure
                        Log.d(TAG, "[initMakeupLib] Update mapping from server failed, error=$error")
                        // On either failure the completion is never called. The error text
                        // replaces the spinner.
                        onInitializationError(error.toString())
                    }

                })

            }

            override fun onFailure(error: ErrorCode) {
                // SDK init failure
                Log.d(TAG, "[initMakeupLib] SDK init failed, error=$error")
                onInitializationError(error.toString())
            }
        })
    }

    //endregion

    // EVENT THAT CONFIRMS THAT THE APP IS STARTING AFTER BEING A BACKGROUND TASK
    override fun onResume() {
        super.onResume()

        // Ensure that the Makeup Lib has not been cleared
        if (MakeupLib.getState() === MakeupLib.State.RELEASED) {
            SeneApp.instance.clearApplicationData()
        }
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    // UPDATE THE SPINNER WITH A MESSAGE
    private fun showSpinnerMessage(message: String) {
        // Update the spinner message and show the widgets
        findViewById<TextView>(R.id.splash_screen_spinner_text).text = message
        findViewById<TextView>(R.id.splash_screen_spinner_text).visibility = View.VISIBLE
        // This makes the progress bar visible again, undoing the hide done by
        // onInitializationError.
        findViewById<ProgressBar>(R.id.splash_screen_spinner_progressBar).visibility = View.VISIBLE
    }

}
