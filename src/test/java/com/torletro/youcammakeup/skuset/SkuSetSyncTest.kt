/*
 * Drives repeated syncs against the test backend's catalogue folder and checks that the stored SKU
 * sets follow its changes. The steps must run in this order: a first sync and a lookup by the
 * lipstick effect, then a copied folder that adds a second set, then deleting the first set and
 * editing the second before the last sync. storedSets reads the stored set guids and sorts them,
 * so the comparisons don't depend on row order.
 */
package com.torletro.youcammakeup.skuset

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuSetInfo
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuSetSyncTest {

    private fun storedSets() = SkuSetDao.queryAllAsMap(YmkDatabase.getReadableDatabase2()).keys.sorted()

    @Test
    fun syncStoresAndDeletesSetsAsTheServerListChanges() {
        val handler = TestSdk.init()
        TestSdk.sync(handler)
        // This holds either the listed pairs or the ErrorCode. A failure therefore ends the wait
        // and shows up as a mismatch in the assertion below.
        var listed: Any? = null
        handler.getSkuSetListByEffect(MakeupEffect.LIPSTICK, object : SkuHandler.GetSkuSetListCallback {
            override fun onSuccess(skuSetList: List<SkuSetInfo>) { listed = skuSetList.map { set -> set.guid to set.items.map { it.skuItemInfo.guid } } }
            override fun onFailure(errorCode: ErrorCode) { listed = errorCode }
        })
        TestSdk.idleUntil { listed != null }
        assertEquals(listOf("skuset-lips-01" to listOf("lipstick-red-01")), listed)

        val sets = TestBackend.catalogDir.resolve("skusets").toFile()
        // Copying the folder under a new name gives the server a second set with the same content,
        // which the next sync must store.
        sets.resolve("skuset-lips-01").copyRecursively(sets.resolve("skuset-lips-02"))
        TestSdk.sync(handler)
        assertEquals(listOf("skuset-lips-01", "skuset-lips-02"), storedSets())

        sets.resolve("skuset-lips-01").deleteRecursively()
        val changed = sets.resolve("skuset-lips-02/skuset.json")
        changed.writeText(changed.readText().replace("Lip Trio", "Lip Duo"))
        // This sets the file's modification time a minute past now, so it is later than any time
        // recorded before or at the previous sync.
        changed.setLastModified(System.currentTimeMillis() + 60_000)
        TestSdk.sync(handler)
        assertEquals(listOf("skuset-lips-02"), storedSets())
        assertEquals("Lip Duo", SkuSetDao.query(YmkDatabase.getReadableDatabase2(), "skuset-lips-02").get().info.name)
    }
}
