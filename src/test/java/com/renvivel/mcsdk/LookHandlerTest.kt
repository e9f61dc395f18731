/*
 * Exercises MakeupLib's LookHandler against the catalogue served by TestBackend, with TestSdk
 * starting the SDK before each test and releasing it after. Asynchronous calls report into an
 * AtomicReference that TestSdk.await waits on, holding either the result or an ErrorCode. The
 * tests cover listing synced looks and clearAll and deleteLooks forgetting downloaded looks. A
 * last test edits a look's template on the server, downloads it again, and checks its new name and
 * lipstick on a detected face.
 */
package com.renvivel.mcsdk

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.TestSdk.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /**
     * A getter, so each use asks MakeupLib anew; the !! fails the test if no handler exists after
     * init.
     */
    private val handler get() = MakeupLib.getLookHandler()!!

    /**
     * Lists LIVE looks; an ErrorCode answer makes the cast fail, which fails the calling test.
     */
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

        // Compared as a set, so the order getList returns does not matter.
        assertEquals(setOf("look-natural-01", "look-evening-01"), list().map { it.guid }.toSet())
    }

    /** The guids getLookInfosWithGUIDs finds on the device. */
    private fun stored(vararg guids: String): List<String> {
        val result = AtomicReference<List<LookInfo>>()
        // getLookInfosWithGUIDs answers only for looks on the device, so a guid missing from the
        // result was never downloaded or has been forgotten.
        handler.getLookInfosWithGUIDs(guids.toList()) { result.set(it) }
        return await(result).map { it.guid }
    }

    @Test
    fun clearAllForgetsTheLooksUntilTheyAreDownloadedAgain() {
        // A downloaded look gives clearAll something to forget.
        TestSdk.downloadLooks("look-natural-01")
        val cleared = AtomicReference<Any>()

        handler.clearAll { cleared.set("cleared") }

        await(cleared)
        // clearAll also resets the synced status, so an update is needed again.
        assertEquals(true, TestSdk.needToUpdate(handler))
        assertEquals(emptyList<String>(), stored("look-natural-01"))
        // downloadLooks returns a pair whose first value is a map keyed by guid, so the look can
        // be fetched again after clearAll.
        assertEquals(setOf("look-natural-01"), TestSdk.downloadLooks("look-natural-01").first.keys)
        assertEquals(listOf("look-natural-01"), stored("look-natural-01"))
    }

    @Test
    fun deleteLooksForgetsOnlyTheLooksNamed() {
        TestSdk.downloadLooks("look-natural-01", "look-evening-01")
        val deleted = AtomicReference<Any>()

        // The callback records whether it ran on the main looper.
        handler.deleteLooks(listOf("look-natural-01")) { deleted.set(Looper.myLooper() == Looper.getMainLooper()) }

        assertEquals("completes on the main thread", true, await(deleted))
        // Only the named look is gone; the other stays stored.
        assertEquals(listOf("look-evening-01"), stored("look-natural-01", "look-evening-01"))
    }

    @Test
    fun aLookChangedOnTheServerComesBackWithItsNewNameAndLipstick() {
        val editor = PhotoEditor.create()
        // A flat grey 64×64 photo, on which the engine places one face around the centre.
        val photo = Bitmap.createBitmap(IntArray(64 * 64) { Color.GRAY }, 64, 64, Bitmap.Config.ARGB_8888)
        val faces = AtomicReference<Any>()
        editor.detectFace(photo, object : PhotoEditor.DetectFaceCallback {
            override fun onSuccess(faceDatas: List<FaceData>) = faces.set(faceDatas)
            override fun onFailure(errorCode: ErrorCode) = faces.set(errorCode)
        })
        // Face detection must finish before applyLookGuid has a face to apply the look to.
        await(faces)
        // Applies the look and reads the centre pixel (32, 32), which lies inside the detected
        // face.
        val centreWithLook = {
            val result = AtomicReference<Any>()
            editor.applyLookGuid("look-natural-01", object : PhotoEditor.ApplyCallback {
                override fun progress(progress: Double) {}
                override fun onSuccess(bitmap: Bitmap) = result.set(bitmap)
                override fun onFailure(errorCode: ErrorCode) = result.set(errorCode)
            })
            (await(result) as Bitmap).getPixel(32, 32)
        }
        TestSdk.downloadLooks("look-natural-01")
        val before = centreWithLook()
        val template = TestBackend.catalogDir.resolve("looks/look-natural-01/content/makeup_template.xml").toFile()
        // The server copy of the template gets a new name and swaps the nude lipstick for the red
        // one.
        template.writeText(template.readText().replace("Natural Day", "Natural Glow")
            .replace("<palette_guid>lipstick-nude-02</palette_guid>", "<palette_guid>lipstick-red-01</palette_guid>"))
        // The served file is dated a minute later than the copy already downloaded.
        template.setLastModified(System.currentTimeMillis() + 60_000)

        // Only the infos map is needed, so the pair's second value is ignored.
        val (infos, _) = TestSdk.downloadLooks("look-natural-01")

        assertEquals("Natural Glow", infos.getValue("look-natural-01").name)
        val after = centreWithLook()
        // Red lipstick in place of nude lowers the green channel at the centre.
        assertTrue(Color.green(after) < Color.green(before))
        // The editor is created in this test, so the test itself releases it.
        editor.release()
    }
}
