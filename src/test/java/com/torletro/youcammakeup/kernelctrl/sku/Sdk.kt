package com.torletro.youcammakeup.kernelctrl.sku

import android.os.Looper
import com.norralia.android.senelooks.TestBackend
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupLib
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK started as the app starts it, against the content server replacement, and waits for its answers. */
object Sdk {
    fun init(): SkuHandler {
        TestBackend.pointSdkAtContentServer()
        var failure: ErrorCode? = null
        var done = false
        MakeupLib.init(RuntimeEnvironment.getApplication(), MakeupLib.ModelPath.assets("model"), object : MakeupLib.InitialCallback {
            override fun onInitialized() { done = true }
            override fun onFailure(errorCode: ErrorCode) { failure = errorCode; done = true }
        })
        await { done }
        assertTrue("init failed: $failure", failure == null)
        return MakeupLib.getSkuHandler()!!
    }

    /** SkuHandler.syncServer to its end; the progress steps it reported. */
    fun sync(handler: SkuHandler): List<Pair<Int, Int>> {
        val steps = mutableListOf<Pair<Int, Int>>()
        var result: Any? = null
        handler.syncServer(object : SkuHandler.SyncServerCallback {
            override fun progress(step: Int, stepCount: Int) { steps.add(step to stepCount) }
            override fun onSuccess() { result = "ok" }
            override fun onFailure(errorCode: ErrorCode) { result = errorCode }
        })
        await { result != null }
        assertEquals("ok", result)
        return steps
    }

    /** SkuHandler.checkNeedToUpdate's answer (or its error code). */
    fun needToUpdate(handler: SkuHandler): Any? {
        var result: Any? = null
        handler.checkNeedToUpdate(object : SkuHandler.CheckNeedToUpdateCallback {
            override fun onSuccess(isNeedUpdate: Boolean) { result = isNeedUpdate }
            override fun onFailure(errorCode: ErrorCode) { result = errorCode }
        })
        await { result != null }
        return result
    }

    /** SkuHandler.downloadSkus to its end: the downloaded SKUs and the error map. */
    fun download(handler: SkuHandler, skuGuids: List<String>): Pair<Map<String, SkuInfo>, Map<String, ErrorCode>> {
        var result: Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>? = null
        handler.downloadSkus(skuGuids, object : SkuHandler.DownloadSkusCallback {
            override fun progress(step: Int, stepCount: Int) {}
            override fun onComplete(skuInfoList: Map<String, SkuInfo>, errorMap: Map<String, ErrorCode>) {
                result = skuInfoList.toMap() to errorMap.toMap()
            }
        })
        await { result != null }
        return result!!
    }

    /** Runs the main looper until [done] holds (the SDK answers there). */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
