/*
 * Stops the content server after the catalogue and SDK setup, then opens the mirror with
 * is_camera_mode false. Once the spinner's progress bar turns invisible, the loading container
 * must stay visible with the error text, and no fragment may sit in the root container.
 */
package com.norralia.android.senelooks.sgMagicMirror

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** When the SDK's content server cannot be reached, the mirror shows the error instead of its panels. */
@RunWith(RobolectricTestRunner::class)
class MirrorContentUnavailableTest {

    @Test
    fun theMirrorShowsTheErrorWhenTheContentIsUnavailable() {
        Mirror.loadCatalogue()
        Mirror.initSdk()
        // It is stopped only after setup, so only the requests the activity makes on its own meet
        // the stopped server.
        TestBackend.content.stop()

        val intent = Intent(RuntimeEnvironment.getApplication(), SGMagicMirrorActivity::class.java).putExtra("is_camera_mode", false)
        val activity = Robolectric.buildActivity(SGMagicMirrorActivity::class.java, intent).setup().get()
        // The progress bar turning invisible is the sign used here that loading has ended.
        TestSdk.idleUntil { activity.findViewById<View>(R.id.loading_spinner_progressBar).visibility == View.INVISIBLE }

        assertEquals("NETWORK_ERROR", activity.findViewById<TextView>(R.id.loading_spinner_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_spinner_container).visibility)
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.rootFragmentContainer))
    }
}
