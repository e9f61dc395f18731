/*
 * Covers two ways the splash stops. With the backend stopped, it must show an error naming the
 * server's address and keep showing it through three rounds of looper and real time. No uncaught
 * exception may reach the thread's handler, and MainActivity must never start. With location
 * permission denied, it shows the permission-required text and makes no network location request.
 */
package com.norralia.android.senelooks.splashScreen

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.mainActivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** What the splash shows when its initialisation cannot go on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenErrorsTest {

    @Test
    fun withTheServerDownTheSplashShowsTheConnectionErrorAndKeepsIt() {
        val server = TestBackend.server
        // The server is taken before it is stopped, so its port is still known for the error text
        // below.
        server.stop()
        // An exception escaping to the main thread would end the app on a device.
        val crashes = mutableListOf<Throwable>()
        val onCrash = Thread.currentThread().uncaughtExceptionHandler
        // Collects any exception that escapes on this thread instead of failing at once; the
        // previous handler is put back before the assertions.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }

        val splash = SplashHost.create()
        val text = SplashHost.errorText(splash)
        // The error must name the local server's address and port; the text is the failure
        // message.
        assertTrue(text, text.contains("127.0.0.1:${server.port()}"))
        // The rest of the chain (the catalogue, tried after the error) fails too, and leaves the error shown.
        repeat(3) {
            // Each round advances the main looper by one second of clock time and sleeps half a
            // second of real time, so work on other threads can post its results; three rounds
            // give 3 and 1.5 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(500)
        }
        Thread.currentThread().uncaughtExceptionHandler = onCrash
        assertEquals(text, SplashHost.errorText(splash))
        assertEquals(emptyList<Throwable>(), crashes)
        // Drains every started intent; lastOrNull yields null when none of them is MainActivity.
        assertNull(generateSequence { shadowOf(splash).nextStartedActivity }.lastOrNull { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun aDeniedLocationPermissionShowsThatItIsRequired() {
        // Built directly rather than through SplashHost, so no server is set up and no location is
        // simulated; request code 204 matches the one SplashHost uses.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).create().get()
        splash.onRequestPermissionsResult(204, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(splash.getString(R.string.location_permissions_required), SplashHost.errorText(splash))
        val locationManager = splash.getSystemService(LocationManager::class.java)
        // After the denial, no request may have been registered on the network provider.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty())
    }
}
