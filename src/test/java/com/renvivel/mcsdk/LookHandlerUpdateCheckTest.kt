package com.renvivel.mcsdk

import com.norralia.android.senelooks.TestSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The synced look status outlives a release (as on a device): one scenario in its own JVM. */
@RunWith(RobolectricTestRunner::class)
class LookHandlerUpdateCheckTest {

    @After
    fun release() = TestSdk.release()

    @Test
    fun checkNeedToUpdateIsTrueUntilSynced() {
        TestSdk.init()
        val handler = MakeupLib.getLookHandler()!!
        assertEquals(true, TestSdk.needToUpdate(handler))

        TestSdk.syncLooks()

        assertEquals(false, TestSdk.needToUpdate(handler))
    }
}
