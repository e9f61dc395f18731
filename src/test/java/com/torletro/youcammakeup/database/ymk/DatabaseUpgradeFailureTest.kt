/*
 * Plants a live database file that claims schema 1.12 but has only a PaletteInfo table, then opens
 * the union and checks it was rebuilt at 1.20 with every table empty.
 */
package com.torletro.youcammakeup.database.ymk

import android.database.sqlite.SQLiteDatabase
import com.pf.common.AppContext
import com.pf.ymk.template.Contract
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A live database whose upgrade fails (here: 1.12 without the MaskInfo table step 1.14 alters) is dropped and made again. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeFailureTest {

    @Test
    fun aLiveDatabaseThatCannotBeUpgradedIsMadeAgain() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app, AppContext.Options.DEFAULT)
        val file = app.getDatabasePath("youcammakeup-live.sqlite")
        file.parentFile!!.mkdirs()
        // A bare PaletteInfo table with one row; MaskInfo, which the 1.14 step alters, is absent.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT NOT NULL)")
            old.execSQL("INSERT INTO PaletteInfo(GUID) VALUES ('pal-old')")
            // (1 shl 16) or 12 is 65536 + 12 = 65548: major 1 above the low 16 bits, minor 12
            // within them.
            old.version = (1 shl 16) or 12
        }

        val db = YmkDatabase.getWritableDatabase2()

        // 65556 is 65536 + 20, schema 1.20, read from the attached Live schema.
        db.rawQuery("PRAGMA 'Live'.user_version", null).use { it.moveToFirst(); assertEquals(65556L, it.getLong(0)) }
        // Every contract table exists and is empty, so the old row did not survive.
        for (table in Contract.DatabaseTable.values()) {
            db.rawQuery("SELECT COUNT(*) FROM '${table.tableName}'", null).use { it.moveToFirst(); assertEquals(0L, it.getLong(0)) }
        }
        assertFalse(PaletteDao.exists(db, "pal-old"))
    }
}
