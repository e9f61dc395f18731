/*
 * Walks the app's screen chain from the launcher intent. Each activity is built with its intent
 * and set up, the main looper runs for two seconds, and its visible texts are printed. The intents
 * it started are then drained: one aimed at the app's own package becomes the next screen, and any
 * other is collected as external. A browser activity is registered for https view intents so such
 * links resolve, and the test asserts that the first external intent opens the shop URL.
 */
package com.norralia.android.senelooks

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host does: the manifest's launcher activity, then each screen of the app
 * that it starts in turn, printing what each screen shows and each intent it starts (the README's
 * start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchPathTest {

    /**
     * Depth-first. A view that is not VISIBLE contributes nothing, nor do its children. A
     * TextView, including subclasses such as Button, contributes its text, and a ViewGroup joins
     * its children's texts in child order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun launcherLeadsToTheShop() {
        val app = RuntimeEnvironment.getApplication()
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })

        val external = mutableListOf<Intent>()
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(screen, next).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            println("screen ${screen.simpleName} (locale ${activity.resources.configuration.locales[0]}): ${texts(activity.window.decorView)}")
            // Cleared before draining, so the loop ends when a screen starts no in-app activity;
            // if several in-app intents start, the last one wins.
            next = null
            // nextStartedActivity removes and returns the next started intent and gives null when
            // none are left, which ends the sequence.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach {
                println("  starts ${it.action ?: ""} ${it.dataString ?: it.component?.className}")
                if (it.component?.packageName == app.packageName) next = it else external += it
            }
        }
        // first() throws if no external intent was started, which fails the test.
        assertEquals("https://www.makeup-store.example/shopapp", external.first().dataString)
    }
}
