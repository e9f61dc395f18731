/*
 * Points the SDK at the content server, stops that server, and starts MakeupLib.init. It checks
 * that init fails through its callback with an ErrorCode and leaves the SDK in RELEASED.
 */
package com.renvivel.mcsdk

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/** The SDK config is read once per JVM: the unreachable server is a class of its own. */
@RunWith(RobolectricTestRunner::class)
class MakeupLibServerDownTest {

    @Test
    fun initReportsAnErrorCodeWhenTheServerIsUnreachable() {
        // The SDK is pointed at the content server before stopping it, so the address it uses no
        // longer answers.
        TestBackend.pointSdkAtContentServer()
        TestBackend.content.stop()
        val result = AtomicReference<Any>()

        // The model is read from the "model" assets folder, the same path the other tests give
        // init.
        MakeupLib.init(RuntimeEnvironment.getApplication(), MakeupLib.ModelPath.assets("model"),
            object : MakeupLib.InitialCallback {
                override fun onInitialized() = result.set("initialized")
                override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
            })

        assertTrue(await(result) is ErrorCode)
        // The failed init returns the state to RELEASED with no call to release.
        assertEquals(MakeupLib.State.RELEASED, MakeupLib.getState())
    }
}
