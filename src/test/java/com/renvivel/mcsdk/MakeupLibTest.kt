/*
 * Checks MakeupLib's life-cycle states and settings. init through TestSdk makes both handlers
 * available, release returns to RELEASED, and a release requested while init runs makes init's
 * callback see RELEASING. Calls made before init throw IllegalStateException. Further tests check
 * which locale and country codes the setters accept, that updateMappingFromServer fills
 * ProductMappingDatabase from the server, and that setPreviewMode turns preview mode on by the
 * time its callback runs.
 */
package com.renvivel.mcsdk

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.TestSdk.await
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/** MakeupLib's own jobs, as the app's splash screen runs them after init. */
@RunWith(RobolectricTestRunner::class)
class MakeupLibTest {

    /**
     * TestSdk.release runs after each test, including tests that already released the SDK.
     */
    @After
    fun release() = TestSdk.release()

    @Test
    fun initReachesInitializedAndReleaseGoesBackToReleased() {
        TestSdk.init()
        assertTrue(MakeupLib.getSkuHandler() != null && MakeupLib.getLookHandler() != null)

        TestSdk.release()

        assertEquals(MakeupLib.State.RELEASED, MakeupLib.getState())
    }

    @Test
    fun aReleaseCalledDuringInitKeepsTheSdkReleasingUntilItEnds() {
        // init is called directly instead of through TestSdk.init, so release can be requested
        // before init finishes.
        TestBackend.pointSdkAtContentServer()
        val stateOnInit = AtomicReference<Any>()
        MakeupLib.init(RuntimeEnvironment.getApplication(), MakeupLib.ModelPath.assets("model"),
            object : MakeupLib.InitialCallback {
                // The callback records the state at the time it runs rather than only that init
                // succeeded.
                override fun onInitialized() = stateOnInit.set(MakeupLib.getState())
                override fun onFailure(errorCode: ErrorCode) = stateOnInit.set(errorCode)
            })
        val released = AtomicReference<Any>()

        // Release is requested straight after init starts, while init is still under way.
        MakeupLib.release { released.set("released") }

        await(released)
        // init's success callback ran while release was pending and saw RELEASING; a failed init
        // would store an ErrorCode and fail this assert.
        assertEquals(MakeupLib.State.RELEASING, stateOnInit.get())
        assertEquals(MakeupLib.State.RELEASED, MakeupLib.getState())
    }

    @Test
    fun callsBeforeInitThrow() {
        // The test expects no earlier test to have left the SDK initialised.
        assertEquals(MakeupLib.State.RELEASED, MakeupLib.getState())
        val calls = listOf<() -> Any?>(
            { MakeupLib.setMaxCacheSize(50) },
            { MakeupLib.getSkuHandler() },
            { PhotoEditor.create() },
            { MakeupCam.create(CameraView(RuntimeEnvironment.getApplication())) },
        )
        // Each of the four calls must throw IllegalStateException; the AssertionError raised when
        // one returns is not caught, because the catch takes only IllegalStateException.
        for (call in calls) {
            try {
                call()
                throw AssertionError("no IllegalStateException")
            } catch (expected: IllegalStateException) {
            }
        }
    }

    @Test
    fun settersStoreWhatTheyAccept() {
        TestSdk.init()

        MakeupLib.setMaxCacheSize(50)
        assertTrue(MakeupLib.setLocaleCode("en_US"))
        // The underscore form is accepted and the hyphen form rejected.
        assertFalse(MakeupLib.setLocaleCode("en-US"))
        assertTrue(MakeupLib.setCountryCode("us"))
        // A two-letter code is accepted and a three-letter one rejected.
        assertFalse(MakeupLib.setCountryCode("USA"))

        assertEquals(50, MakeupLib.getMaxCacheSize())
        assertEquals("en_US", MakeupLib.getLocaleCode())
        // The country is compared in lower case, so the getter may return it in another case.
        assertEquals("us", MakeupLib.getCountryCode().lowercase())
    }

    @Test
    fun updateMappingFromServerStoresTheServersRows() {
        TestSdk.init()
        // Mapping mode is turned on before the update is asked for.
        MakeupLib.setMappingMode(true)
        val result = AtomicReference<Any>()

        MakeupLib.updateMappingFromServer(object : MakeupLib.EnableMappingModeCallback {
            override fun onSuccess() = result.set("ok")
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })

        assertEquals("ok", await(result))
        assertTrue(MakeupLib.isMappingMode())
        // The lipstick type also returns the lip gloss row; rows are compared as sorted
        // product/shade strings.
        val lipsticks = ProductMappingDatabase.getInstance().findByType("lipstick")
            .map { "${it.productId}/${it.shadetId}" }.sorted()
        assertEquals(listOf("sku-lipgloss-01/lipgloss-pink-01", "sku-lipstick-01/lipstick-nude-02",
            "sku-lipstick-01/lipstick-red-01"), lipsticks)
    }

    /**
     * The mode is checked only after the callback, which runs once the switch has finished.
     */
    @Test
    fun setPreviewModeSwitchesTheModeAfterClearing() {
        TestSdk.init()
        val done = AtomicReference<Any>()

        MakeupLib.setPreviewMode(true) { done.set("finished") }

        await(done)
        assertTrue(MakeupLib.isPreviewMode())
    }
}
