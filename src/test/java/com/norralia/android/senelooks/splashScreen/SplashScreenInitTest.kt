/*
 * Runs the full splash chain through SplashHost with 2.1.24 as latest and 2.0.0 as minimum until
 * MainActivity starts. It checks that the decommission screen and then MainActivity were started,
 * and that the Auckland address was stored. It also checks that the makeup SDK is initialised,
 * that the pass keys and bearer token have hex form, and that the New Zealand English catalogue
 * and its category order are loaded. Exactly one device report, with country NZ, must reach the
 * server.
 */
package com.norralia.android.senelooks.splashScreen

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.decommisionActivity.DecommisonAppLaunchActivity
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.utilities.Util
import com.renvivel.mcsdk.MakeupLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The splash's initialisation chain, from the location-permission result to MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenInitTest {

    @Test
    fun permissionAndFixLeadThroughSdkAndCatalogueToMainActivity() {
        // The app (2.1.24) is the latest version: no update dialog.
        val splash = SplashHost.create("2.1.24" to "2.0.0")
        val started = SplashHost.untilMainActivity(splash)

        // The list must hold exactly these two screens in this order.
        assertEquals(listOf(DecommisonAppLaunchActivity::class.java.name, MainActivity::class.java.name),
            started.map { it.component!!.className })
        assertEquals("NZ", Util.currentAddress.countryCode)
        // Doubles are compared within 1e-9.
        assertEquals(SplashHost.LATITUDE, Util.currentAddress.latitude, 1e-9)
        assertEquals(MakeupLib.State.INITIALIZED, MakeupLib.getState())
        // Each key must be exactly 32 lowercase hex digits; the key itself is the failure message.
        assertTrue(SeneCatalog.passKey, SeneCatalog.passKey.matches(Regex("[0-9a-f]{32}")))
        assertTrue(SeneCatalog.mobilePassKey, SeneCatalog.mobilePassKey.matches(Regex("[0-9a-f]{32}")))
        // The token must be "Bearer " followed by exactly 64 lowercase hex digits.
        assertTrue(Util.token, Util.token.matches(Regex("Bearer [0-9a-f]{64}")))
        // The New Zealand catalogue, in English: no nude lipstick, foundation or brow colour there.
        assertEquals(setOf("lipstick-red-01", "lipgloss-pink-01", "blush-coral-01", "eyeshadow-bronze-01",
            "eyeliner-black-01", "eyelash-volume-01", "lipliner-rose-01"), SeneCatalog.products.keys)
        assertEquals("LipSense Liquid Lip Color Red", SeneCatalog.products["lipstick-red-01"]!!.productName)
        // List equality, so the category order is checked as well as its contents.
        assertEquals(listOf("LipSense", "Lip Gloss", "BlushSense", "ShadowSense", "EyeSense", "LashSense", "LinerSense"),
            SeneCatalog.productCategories)
        // No distributor saved, none looked up; the device was reported with the address's country.
        assertNull(Util.currentDistributor)
        // Exactly one device id reached the server, and it is the one stored in deviceInfo.
        assertEquals(listOf(SeneCatalog.deviceInfo.deviceId), TestBackend.server.deviceIds())
        // The reported country comes from the geocoded address.
        assertEquals("NZ", SeneCatalog.deviceInfo.userInfo!!.country)
    }
}
