package com.norralia.android.senelooks.splashScreen

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.mainActivity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import java.nio.file.Files
import java.util.Locale

/** The geocoder's answer for a fix: an address in Auckland, New Zealand, at the fix's point. */
@Implements(Geocoder::class)
class AucklandGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, @Suppress("UNUSED_PARAMETER") maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply {
            countryCode = "NZ"
            countryName = "New Zealand"
            locality = "Auckland"
            this.latitude = latitude
            this.longitude = longitude
        })
}

/** The splash started as its host starts it, with the location permission granted and a network fix in Auckland. */
object SplashHost {

    const val LATITUDE = -36.8485
    const val LONGITUDE = 174.7633

    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    /**
     * Builds the splash (its onCreate hands off to the decommission screen) against both replacement servers, the
     * backend answering [appVersion] (latest to minimum) if given, then answers its location request.
     */
    fun create(appVersion: Pair<String, String>? = null): SplashScreenActivity {
        TestBackend.server
        TestBackend.pointSdkAtContentServer()
        appVersion?.let { (latest, minimum) ->
            Files.writeString(TestBackend.dataDir.resolve("app-version.json"), """{"latest": "$latest", "minimum": "$minimum"}""")
        }
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).create().get()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        splash.onRequestPermissionsResult(204, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = LATITUDE
            longitude = LONGITUDE
            accuracy = 20f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        return splash
    }

    /** Runs the main looper until the splash has started MainActivity; returns every screen it started. */
    fun untilMainActivity(splash: SplashScreenActivity): List<Intent> {
        val started = mutableListOf<Intent>()
        TestSdk.idleUntil {
            generateSequence { shadowOf(splash).nextStartedActivity }.forEach { started += it }
            started.any { it.component?.className == MainActivity::class.java.name }
        }
        return started
    }

    /** The spinner's text, once the splash shows it as an error (the progress bar hidden). */
    fun errorText(splash: SplashScreenActivity): String {
        TestSdk.idleUntil { splash.findViewById<View>(R.id.splash_screen_spinner_progressBar).visibility == View.INVISIBLE }
        return splash.findViewById<TextView>(R.id.splash_screen_spinner_text).text.toString()
    }

    /** The dialog the splash shows, once shown. */
    fun dialog(): AlertDialog {
        TestSdk.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }
}
