/*
 * Drives IdUsageDao through one sequence on a fresh database: inserts keyed by id, where a second
 * insert of the same id replaces the first, then queries by type ordered by ascending timestamp.
 * updateUsage then raises one timestamp, and rows are finally deleted by type and by id. Each step
 * reads the state the step before left behind, so the calls must keep this order.
 */
package com.torletro.youcammakeup.database.ymk.idusage

import com.pf.common.AppContext
import com.torletro.youcammakeup.YmkDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The IdUsage rows the SKU and look installers write, the try-on updates and "clear all" removes by type. */
@RunWith(RobolectricTestRunner::class)
class IdUsageDaoTest {

    @Test
    fun entriesAreWrittenUpdatedAndClearedByType() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val db = YmkDatabase.getWritableDatabase2()
        // Timestamps 300, 100 and 200 give LOOK order look-b (100) before look-a (300).
        IdUsageDao.insert(db, IdUsageDao.Entry("look-a", 300, IdUsageDao.Type.LOOK, "/looks/a", 11))
        IdUsageDao.insert(db, IdUsageDao.Entry("look-b", 100, IdUsageDao.Type.LOOK, "/looks/b", 12))
        IdUsageDao.insert(db, IdUsageDao.Entry("sku-a", 200, IdUsageDao.Type.SKU, "/skus/a", 13))
        // a SKU installed again replaces its entry
        IdUsageDao.insert(db, IdUsageDao.Entry("sku-a", 250, IdUsageDao.Type.SKU, "/skus/a2", 14))

        // least recently used first
        assertEquals(listOf("look-b", "look-a"), IdUsageDao.query(db, IdUsageDao.Type.LOOK).map { it.id })
        val sku = IdUsageDao.query(db, IdUsageDao.Type.SKU).single()
        // Timestamp and size come back as Long, so the expected values are written 250L and 14L
        // for equality inside listOf<Any>.
        assertEquals(listOf<Any>("sku-a", 250L, "/skus/a2", 14L), listOf(sku.id, sku.timestamp, sku.folderPath, sku.folderSize))

        // Raises look-b from 100 to 400, past look-a's 300, so the two swap places, and an id with
        // no row updates nothing and returns 0.
        assertEquals(1, IdUsageDao.updateUsage(db, "look-b", 400))
        assertEquals(0, IdUsageDao.updateUsage(db, "never-installed", 400))
        assertEquals(listOf("look-a", "look-b"), IdUsageDao.query(db, IdUsageDao.Type.LOOK).map { it.id })

        // Returns the number of rows removed, which is both LOOK rows, leaving only the SKU row.
        assertEquals(2, IdUsageDao.deleteByType(db, IdUsageDao.Type.LOOK))
        assertEquals(listOf("sku-a"), IdUsageDao.getAll(db).map { it.id })
        assertEquals(1, IdUsageDao.delete(db, "sku-a"))
        assertNull(IdUsageDao.get(db, "sku-a"))
    }
}
