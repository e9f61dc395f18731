/*
 * Syncs once, changes the locale code through MakeupLib, and checks that needToUpdate reports the
 * synced data stale until another sync runs under the new locale.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.MakeupLib
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuLanguageChangeTest {

    @Test
    fun anotherLanguageMakesTheSyncedDataStaleUntilSyncedAgain() {
        val handler = TestSdk.init()
        TestSdk.sync(handler)

        // fr_FR differs from the locale the first sync used.
        MakeupLib.setLocaleCode("fr_FR")
        assertEquals(true, TestSdk.needToUpdate(handler))

        TestSdk.sync(handler)
        assertEquals(false, TestSdk.needToUpdate(handler))
    }
}
