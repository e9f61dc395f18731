/*
 * Checks that the decommission screen opens a fixed shop link as an ACTION_VIEW intent once one
 * second passes on the main looper, and again on each button tap. It also checks that a tap, or
 * tearing the activity down, before that second stops the timed launch. A third test checks that
 * nothing starts when no installed activity accepts an https VIEW intent. Each test builds its own
 * activity. installBrowser has to run before the looper is advanced or the button is tapped,
 * because it registers the only activity that can take the link.
 */
package com.norralia.android.senelooks.decommisionActivity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.Button
import com.norralia.android.senelooks.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DecommisonAppLaunchActivityTest {

    /**
     * Every launched intent's data string is compared with this value, so a change to the
     * activity's link must be made here too.
     */
    private val shopUrl = "https://www.makeup-store.example/shopapp"

    /**
     * Registers one fake activity whose filter accepts VIEW with the DEFAULT category and the
     * https scheme, so the link resolves. Without it no handler exists, which is the case
     * opensNothingWhenNoAppHandlesTheLink relies on.
     */
    private fun installBrowser(activity: DecommisonAppLaunchActivity) {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        val packageManager = shadowOf(activity.packageManager)
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }

    @Test
    fun opensTheShopAfterOneSecondAndOnEachTap() {
        val controller = Robolectric.buildActivity(DecommisonAppLaunchActivity::class.java).setup()
        val activity = controller.get()
        installBrowser(activity)
        val shadow = shadowOf(activity)

        // setup() runs create, start and resume, but the launch is delayed, so nothing has started
        // before the clock moves.
        assertNull(shadow.nextStartedActivity)
        // Advancing the paused main looper by exactly one second runs the posted launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val launched = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, launched.action)
        assertEquals(shopUrl, launched.dataString)

        activity.findViewById<Button>(R.id.btnGoToWebsite).performClick()
        assertEquals(shopUrl, shadow.nextStartedActivity.dataString)
    }

    @Test
    fun aTapOrLeavingBeforeTheSecondCancelsTheTimedLaunch() {
        val tapped = Robolectric.buildActivity(DecommisonAppLaunchActivity::class.java).setup().get()
        installBrowser(tapped)
        // A tap before the second passes gives one launch. After idling the full second no further
        // intent appears, which shows the timed launch was removed.
        tapped.findViewById<Button>(R.id.btnGoToWebsite).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(shopUrl, shadowOf(tapped).nextStartedActivity.dataString)
        assertNull(shadowOf(tapped).nextStartedActivity)

        val left = Robolectric.buildActivity(DecommisonAppLaunchActivity::class.java).setup()
        installBrowser(left.get())
        // Destroying the activity before the delay runs must drop the pending launch, so idling
        // afterwards starts nothing.
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun opensNothingWhenNoAppHandlesTheLink() {
        val activity = Robolectric.buildActivity(DecommisonAppLaunchActivity::class.java).setup().get()
        // Two seconds covers the timed launch. With no browser registered, neither that launch nor
        // the tap starts any activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<Button>(R.id.btnGoToWebsite).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
