package com.norralia.android.senelooks.splashScreen

import android.app.AlertDialog
import android.content.DialogInterface
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.nio.file.Files

/** Issue 10: the server says the app (2.1.24) must be updated: the update-required dialog, and declining it stops. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenUpdateRequiredTest {

    @Test
    fun belowTheMinimumVersionTheUpdateRequiredDialogShowsAndCancelStops() {
        TestBackend.server
        TestBackend.pointSdkAtContentServer()
        Files.writeString(TestBackend.dataDir.resolve("app-version.json"), """{"latest": "2.2.0", "minimum": "2.2.0"}""")

        val splash = SplashHost.create()
        SplashHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(splash.getString(R.string.update_required), shadowOf(dialog).title.toString())
        assertEquals(splash.getString(R.string.update_required_message), shadowOf(dialog).message.toString())

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(splash.getString(R.string.update_is_required), SplashHost.errorText(splash))
        // Setup went no further than the version check.
        assertTrue(SeneCatalog.passKey.isNotEmpty())
        assertEquals("", Util.token)
        assertTrue(SeneCatalog.products.isEmpty())
    }
}
