/*
 * Drives the splash screen through SplashHost, with the AucklandGeocoder shadow in place, and
 * follows the optional-update path. The dialog's title and message must match string resources. A
 * click on its negative button must let setup carry on until MainActivity is started, a bearer
 * token is held and the catalogue is loaded.
 */
package com.norralia.android.senelooks.splashScreen

import android.content.DialogInterface
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The server has a newer version (its data says 2.1.33): the update-available dialog, and declining it goes on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenUpdateAvailableTest {

    @Test
    fun decliningTheOptionalUpdateContinuesTheSetupToMainActivity() {

        // Called with no version pair, unlike the update-required test; the dialog asserted next
        // shows which case the defaults lead to.
        val splash = SplashHost.create()
        val dialog = SplashHost.dialog()
        // Title and message are compared through the Robolectric shadow of the dialog, against
        // resource strings, so wording changes in the resources keep the test valid.
        assertEquals(splash.getString(R.string.update_available), shadowOf(dialog).title.toString())
        assertEquals(splash.getString(R.string.new_version_available), shadowOf(dialog).message.toString())
        // Nothing is set up while the dialog waits for the answer.
        assertEquals("", Util.token)

        // Declining is the only input; every assert below depends on setup resuming from this
        // click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // untilMainActivity yields the started intents, and only the last one has to target
        // MainActivity.
        assertEquals(MainActivity::class.java.name, SplashHost.untilMainActivity(splash).last().component!!.className)
        // The token was empty before the click, so a Bearer-prefixed value here shows
        // authentication ran after declining.
        assertTrue(Util.token.startsWith("Bearer "))
        // One known product key is enough to show the catalogue was fetched.
        assertTrue(SeneCatalog.products.containsKey("lipliner-rose-01"))
    }
}
