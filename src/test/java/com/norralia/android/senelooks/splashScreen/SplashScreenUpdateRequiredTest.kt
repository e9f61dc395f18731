/*
 * Drives the splash screen into the update-required case and checks that declining stops setup
 * right after the version check. The dialog's title and message must match string resources. After
 * a click on the negative button, the splash shows an error text, the pass key is set, and the
 * token and product catalogue stay empty.
 */
package com.norralia.android.senelooks.splashScreen

import android.content.DialogInterface
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The server says the app (2.1.24) must be updated: the update-required dialog, and declining it stops. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenUpdateRequiredTest {

    @Test
    fun belowTheMinimumVersionTheUpdateRequiredDialogShowsAndCancelStops() {

        // Both values of the pair are 2.2.0, above the app's own version, so this run gets the
        // update-required dialog instead of the optional one.
        val splash = SplashHost.create("2.2.0" to "2.2.0")
        val dialog = SplashHost.dialog()
        assertEquals(splash.getString(R.string.update_required), shadowOf(dialog).title.toString())
        assertEquals(splash.getString(R.string.update_required_message), shadowOf(dialog).message.toString())

        // Unlike the optional dialog, declining here must end the flow instead of continuing it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The error text shown on the splash is the update_is_required string.
        assertEquals(splash.getString(R.string.update_is_required), SplashHost.errorText(splash))
        // Setup went no further than the version check.
        assertTrue(SeneCatalog.passKey.isNotEmpty())
        assertEquals("", Util.token)
        // An empty catalogue shows no product fetch happened after the declined update.
        assertTrue(SeneCatalog.products.isEmpty())
    }
}
