package com.norralia.android.senelooks

import android.os.Looper
import com.pf.common.AppContext
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.LookHandler
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.MakeupLib
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuInfo
import com.torletro.youcammakeup.AppConfig
import com.torletro.youcammakeup.utility.SettingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * The SDK's steps as the app runs them, against the content server replacement ([TestBackend.content]),
 * and the wait for the answers the SDK, the presenters and the network give on the main looper.
 */
object TestSdk {

    /** Runs the main looper until [done] holds, failing after [timeoutSeconds]. */
    fun idleUntil(timeoutSeconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutSeconds * 1000
        while (!done()) {
            assertTrue("timed out after $timeoutSeconds s", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [result] holds a value; returns it. */
    fun <T> await(result: AtomicReference<T>): T {
        idleUntil { result.get() != null }
        return result.get()
    }

    /** What the SDK's requests need without MakeupLib.init: its context, its config pointed at the content server, US. */
    fun loadConfig() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        TestBackend.pointSdkAtContentServer()
        assertTrue(AppConfig.Values.load())
        SettingHelper.setCountryCode("US")
    }

    /** Runs [block] on a worker thread (the SDK's storage refuses the main thread); its result. */
    fun <T> onWorker(block: () -> T): T {
        val worker = Executors.newSingleThreadExecutor()
        try {
            return worker.submit<T> { block() }.get()
        } finally {
            worker.shutdown()
        }
    }

    /** MakeupLib.init as the app calls it; fails unless it reaches INITIALIZED. Returns the SKU handler. */
    fun init(): SkuHandler {
        TestBackend.pointSdkAtContentServer()
        val result = AtomicReference<Any>()
        MakeupLib.init(RuntimeEnvironment.getApplication(), MakeupLib.ModelPath.assets("model"),
            object : MakeupLib.InitialCallback {
                override fun onInitialized() = result.set("ok")
                override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
            })
        assertEquals("init", "ok", await(result))
        assertEquals(MakeupLib.State.INITIALIZED, MakeupLib.getState())
        return MakeupLib.getSkuHandler()!!
    }

    fun release() {
        val result = AtomicReference<Any>()
        MakeupLib.release { result.set("released") }
        await(result)
    }

    /** SkuHandler.syncServer to its success (no progress after it); the progress steps it reported. */
    fun sync(handler: SkuHandler = MakeupLib.getSkuHandler()!!): List<Pair<Int, Int>> {
        val steps = mutableListOf<Pair<Int, Int>>()
        val result = AtomicReference<Any>()
        handler.syncServer(object : SkuHandler.SyncServerCallback {
            override fun progress(step: Int, stepCount: Int) { steps.add(step to stepCount) }
            override fun onSuccess() = result.set(steps.size)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        val stepsAtSuccess = await(result)
        assertEquals("sync: steps at success (or the error)", stepsAtSuccess, steps.size)
        return steps
    }

    /** SkuHandler.getListByEffect's SKUs; fails on an error code. */
    fun listByEffect(handler: SkuHandler, effect: MakeupEffect, type: SkuHandler.Type): List<SkuInfo> {
        val result = AtomicReference<Any>()
        handler.getListByEffect(effect, type, object : SkuHandler.GetListCallback {
            override fun onSuccess(skuInfoList: List<SkuInfo>) = result.set(skuInfoList)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        @Suppress("UNCHECKED_CAST")
        return await(result) as List<SkuInfo>
    }

    /** SkuHandler.checkNeedToUpdate's answer (or its error code). */
    fun needToUpdate(handler: SkuHandler): Any {
        val result = AtomicReference<Any>()
        handler.checkNeedToUpdate(object : SkuHandler.CheckNeedToUpdateCallback {
            override fun onSuccess(isNeedUpdate: Boolean) = result.set(isNeedUpdate)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        return await(result)
    }

    /** LookHandler.checkNeedToUpdate's answer (or its error code). */
    fun needToUpdate(handler: LookHandler): Any {
        val result = AtomicReference<Any>()
        handler.checkNeedToUpdate(object : LookHandler.CheckNeedToUpdateCallback {
            override fun onSuccess(needToUpdate: Boolean) = result.set(needToUpdate)
            override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
        })
        return await(result)
    }

    /** SkuHandler.downloadSkus to its end: the downloaded SKUs and the error map. */
    fun download(handler: SkuHandler, skuGuids: List<String>): Pair<Map<String, SkuInfo>, Map<String, ErrorCode>> {
        val result = AtomicReference<Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>>()
        handler.downloadSkus(skuGuids, object : SkuHandler.DownloadSkusCallback {
            override fun progress(step: Int, stepCount: Int) {}
            override fun onComplete(skuInfoList: Map<String, SkuInfo>, errorMap: Map<String, ErrorCode>) =
                result.set(skuInfoList.toMap() to errorMap.toMap())
        })
        return await(result)
    }

    /** Syncs the SKUs and downloads [guids] without errors; returns the SKUs downloaded. */
    fun downloadSkus(vararg guids: String): Map<String, SkuInfo> {
        val handler = MakeupLib.getSkuHandler()!!
        sync(handler)
        val (infos, errors) = download(handler, guids.toList())
        assertEquals(emptyMap<String, ErrorCode>(), errors)
        return infos
    }

    fun syncLooks() {
        val synced = AtomicReference<Any>()
        MakeupLib.getLookHandler()!!.syncServer(object : LookHandler.SyncServerCallback {
            override fun onSuccess() = synced.set("ok")
            override fun onFailure(errorCode: ErrorCode) = synced.set(errorCode)
        })
        assertEquals("ok", await(synced))
    }

    /** LookHandler.downloadLooks to its end: the looks downloaded and the errors. */
    fun downloadLooks(guids: List<String>): Pair<Map<String, LookInfo>, Map<String, ErrorCode>> {
        val result = AtomicReference<Pair<Map<String, LookInfo>, Map<String, ErrorCode>>>()
        MakeupLib.getLookHandler()!!.downloadLooks(guids, object : LookHandler.DownloadLooksCallback {
            override fun progress(numCompleted: Int, numTotal: Int) {}
            override fun onComplete(downloadedLookInfos: Map<String, LookInfo>, errors: Map<String, ErrorCode>) =
                result.set(downloadedLookInfos.toMap() to errors.toMap())
        })
        return await(result)
    }

    /** Syncs the looks and downloads [guids]; returns the looks downloaded and the errors. */
    fun downloadLooks(vararg guids: String): Pair<Map<String, LookInfo>, Map<String, ErrorCode>> {
        syncLooks()
        return downloadLooks(guids.toList())
    }
}
