/*
 * Checks two thread guards that point in opposite directions. DatabaseSharedPreferences reads and
 * commits throw IllegalStateException on the test's main thread but work inside TestSdk.onWorker.
 * MakeupLib.release throws UnsupportedOperationException off the main thread and runs its callback
 * when called on it. Each test first initialises AppContext with the Robolectric application.
 */
package com.pf.common.concurrent

import com.norralia.android.senelooks.TestSdk.onWorker
import com.pf.common.AppContext
import com.pf.common.utility.DatabaseSharedPreferences
import com.renvivel.mcsdk.MakeupLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThreadChecksTest {

    @Test
    fun workerThreadCheckThrowsOnlyOnTheMainThread() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val prefs = DatabaseSharedPreferences.getInstance("threads.db")

        // Both the getter and a commit through the editor are guarded, so either use on the main
        // thread fails.
        assertThrows(IllegalStateException::class.java) { prefs.getString("k", null) }
        assertThrows(IllegalStateException::class.java) { prefs.edit().putString("k", "v").commit() }

        // onWorker hands back the block's value, so "v" shows the same write and read succeed off
        // the main thread.
        assertEquals("v", onWorker {
            prefs.edit().putString("k", "v").commit()
            prefs.getString("k", null)
        })
    }

    @Test
    fun mainThreadCheckThrowsOnlyOffTheMainThread() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val offMain = onWorker {
            // runCatching keeps the exception inside the worker and returns it as a value, so the
            // worker itself does not fail.
            runCatching { MakeupLib.release { } }.exceptionOrNull()
        }
        // The exception's text is the assert message, so a failure shows what came back instead.
        assertTrue(offMain.toString(), offMain is UnsupportedOperationException)

        var released = false
        MakeupLib.release { released = true }
        // Checked with no wait, so the callback must have run before release returned on the main
        // thread.
        assertTrue(released)
    }
}
