/*
 * Checks that DatabaseSharedPreferences, opened by a file name, keeps every value type across a
 * new instance opened on the same name. It also checks that clear followed by puts in one edit
 * drops only the values stored before that edit, both in memory and on disk. setUp initialises
 * AppContext first, and each test body runs inside TestSdk.onWorker, since these preferences throw
 * on the main thread.
 */
package com.pf.common.utility

import com.norralia.android.senelooks.TestSdk.onWorker
import com.pf.common.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseSharedPreferencesTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
    }

    @Test
    fun valuesOfEachTypeSurviveANewInstance() = onWorker {
        // The values probe encoding edge cases: a non-ASCII string with an ampersand, a set member
        // with a space, a negative int, a long beyond the int range (1 shl 40 is
        // 1,099,511,627,776) and a fractional float.
        val written = DatabaseSharedPreferences("typed.db").edit()
            .putString("s", "caf\u00e9 & co")
            .putStringSet("set", setOf("a", "b c"))
            .putInt("i", -7)
            .putLong("l", 1L shl 40)
            .putFloat("f", 0.75f)
            .putBoolean("b", true)
            .commit()
        assertTrue(written)

        // A fresh instance on the same name has to read the values back from storage.
        val reopened = DatabaseSharedPreferences("typed.db")
        assertEquals("caf\u00e9 & co", reopened.getString("s", null))
        assertEquals(setOf("a", "b c"), reopened.getStringSet("set", null))
        assertEquals(-7, reopened.getInt("i", 0))
        assertEquals(1L shl 40, reopened.getLong("l", 0L))
        assertEquals(0.75f, reopened.getFloat("f", 0f), 0f)
        assertTrue(reopened.getBoolean("b", false))
        // Exactly six entries, one per put, so nothing extra is stored.
        assertEquals(6, reopened.all.size)
    }

    @Test
    fun clearWithPutsInOneEditKeepsOnlyThosePutsAtOnceAndOnDisk() = onWorker {
        val prefs = DatabaseSharedPreferences("cleared.db")
        // commit makes the two starting values durable before the edit under test.
        assertTrue(prefs.edit().putString("old", "x").putInt("kept", 1).commit())

        // apply, not commit, so the write runs in the background while the next asserts read what
        // the instance holds.
        prefs.edit().clear().putInt("kept", 2).putString("new", "y").apply()
        // visible before the background write
        assertFalse(prefs.contains("old"))
        // "old" is gone and "kept" reads 2 rather than 1, so the clear affected only values from
        // before this edit.
        assertEquals(mapOf("kept" to 2, "new" to "y"), prefs.all)

        // commits run one at a time, so this one returns after the applied one is written
        assertTrue(prefs.edit().commit())
        // A new instance reads from storage, which shows the applied edit was written there, not
        // only held in memory.
        val reopened = DatabaseSharedPreferences("cleared.db")
        assertEquals(mapOf("kept" to 2, "new" to "y"), reopened.all)
    }
}
