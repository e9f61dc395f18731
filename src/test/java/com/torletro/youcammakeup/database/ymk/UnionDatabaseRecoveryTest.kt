package com.torletro.youcammakeup.database.ymk

import com.pf.common.AppContext
import com.pf.ymk.template.Contract
import com.torletro.youcammakeup.YmkDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Damaged database files: the live one is made again and the bundled one copied again from the asset. */
@RunWith(RobolectricTestRunner::class)
class UnionDatabaseRecoveryTest {

    @Test
    fun damagedFilesAreReplacedWhenTheUnionOpens() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app, AppContext.Options.DEFAULT)
        YmkDatabase.getWritableDatabase2()
        YmkDatabase.resetDatabase()
        for (name in listOf("youcammakeup.sqlite", "youcammakeup-live.sqlite")) {
            app.getDatabasePath(name).writeText("not a database ".repeat(100))
        }

        val db = YmkDatabase.getWritableDatabase2()

        // each union view reads the live and the bundled table: both files hold every table again
        for (table in Contract.DatabaseTable.values()) {
            db.rawQuery("SELECT COUNT(*) FROM '${table.tableName}'", null).use { it.moveToFirst(); assertEquals(0L, it.getLong(0)) }
        }
    }
}
