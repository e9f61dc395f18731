package com.torletro.youcammakeup.kernelctrl.sku

import com.renvivel.mcsdk.MakeupLib
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuLanguageChangeTest {

    @Test
    fun anotherLanguageMakesTheSyncedDataStaleUntilSyncedAgain() {
        val handler = Sdk.init()
        Sdk.sync(handler)

        MakeupLib.setLocaleCode("fr_FR")
        assertEquals(true, Sdk.needToUpdate(handler))

        Sdk.sync(handler)
        assertEquals(false, Sdk.needToUpdate(handler))
    }
}
