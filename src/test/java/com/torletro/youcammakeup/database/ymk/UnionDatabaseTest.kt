/*
 * Opens the YmkDatabase union on a fresh app and checks that both files are attached under the
 * schema names BuiltIn and Live and that each reports the same user_version. It also checks that
 * every contract table starts empty and that the recorded bundled version matches the SDK's. The
 * second half checks how the schemas split: qualified inserts land in Live, and a row put straight
 * into BuiltIn is still seen through PaletteDao. getSource returns the bundled row's stored source
 * only when its flag is true.
 */
package com.torletro.youcammakeup.database.ymk

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.pf.common.AppContext
import com.pf.ymk.template.Contract
import com.pf.ymk.template.TemplateConsts
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao
import com.torletro.youcammakeup.kernelctrl.config.KernelConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The union of the bundled database (asset makeup/youcammakeup.sqlite) and a live database made on first use. */
@RunWith(RobolectricTestRunner::class)
class UnionDatabaseTest {

    @Test
    fun opensOverAFreshLiveDatabaseAndTheBundledOne() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app, AppContext.Options.DEFAULT)

        val db = YmkDatabase.getWritableDatabase2()

        // attachedDbs yields pairs of schema name and file path, and turning them into a map lets
        // each path be looked up by schema name.
        val attached = db.attachedDbs.associate { it.first to it.second }
        assertEquals(app.getDatabasePath("youcammakeup.sqlite").path, attached["BuiltIn"])
        assertEquals(app.getDatabasePath("youcammakeup-live.sqlite").path, attached["Live"])
        assertEquals(TemplateConsts.parseVersion("1190000"), KernelConfig.getBuiltInDatabaseVersion())
        for (schema in listOf("BuiltIn", "Live")) {
            assertEquals(schema, 65556L, longOf(db, "PRAGMA '$schema'.user_version"))
        }
        for (table in Contract.DatabaseTable.values()) {
            // The query names no schema, so it goes through the union view over both files, and a
            // count of 0 means neither side holds rows yet.
            assertEquals(table.tableName, 0L, longOf(db, "SELECT COUNT(*) FROM '${table.tableName}'"))
        }

        // writes go to the live table; reads see both databases
        assertEquals("'Live'.PaletteInfo", DatabaseOpenHelper.qualifyTableName(db, "PaletteInfo"))
        db.insertOrThrow(DatabaseOpenHelper.qualifyTableName(db, "PaletteInfo"), null, palette("pal-live", "DOWNLOAD"))
        db.insertOrThrow("'BuiltIn'.PaletteInfo", null, palette("pal-builtin", "DEFAULT"))
        // exists finds rows from either schema.
        assertTrue(PaletteDao.exists(db, "pal-live"))
        assertTrue(PaletteDao.exists(db, "pal-builtin"))
        assertEquals("DOWNLOAD", PaletteDao.getSource(db, "pal-live", false))
        // With false the bundled row's source reads as an empty string while the live row gives
        // DOWNLOAD, and with true the bundled row's stored DEFAULT comes back.
        assertEquals("", PaletteDao.getSource(db, "pal-builtin", false))
        assertEquals("DEFAULT", PaletteDao.getSource(db, "pal-builtin", true))
    }

    private fun palette(guid: String, source: String) = ContentValues().apply {
        put(Contract.PaletteInfoTable.GUID, guid)
        put(Contract.PaletteInfoTable.SOURCE, source)
    }

    /**
     * Runs a query that returns a single value and reads column 0 of its first row, and use closes
     * the cursor afterwards.
     */
    private fun longOf(db: SQLiteDatabase, sql: String): Long =
        db.rawQuery(sql, null).use { it.moveToFirst(); it.getLong(0) }
}
