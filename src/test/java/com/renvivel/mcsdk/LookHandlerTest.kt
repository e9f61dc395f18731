package com.renvivel.mcsdk

import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.TestSdk.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

/** LookHandler's jobs as the app's MakeupLookInteractor calls them, against the catalogue. */
@RunWith(RobolectricTestRunner::class)
class LookHandlerTest {

    @Before
    fun init() { TestSdk.init() }

    @After
    fun release() = TestSdk.release()

    private val handler get() = MakeupLib.getLookHandler()!!

    private fun list(): List<LookInfo> {
        val result = AtomicReference<Any>()
        handler.getList(LookHandler.Type.LIVE, object : LookHandler.GetListCallback {
            override fun onSuccess(lookInfos: List<LookInfo>) = result.set(lookInfos)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        @Suppress("UNCHECKED_CAST")
        return await(result) as List<LookInfo>
    }

    @Test
    fun getListListsTheSyncedLooks() {
        TestSdk.syncLooks()

        assertEquals(setOf("look-natural-01", "look-evening-01"), list().map { it.guid }.toSet())
    }

    @Test
    fun clearAllForgetsTheSyncedLooks() {
        TestSdk.downloadLooks("look-natural-01")
        val cleared = AtomicReference<Any>()

        handler.clearAll { cleared.set("cleared") }

        await(cleared)
        assertEquals(true, TestSdk.needToUpdate(handler))
    }
}
