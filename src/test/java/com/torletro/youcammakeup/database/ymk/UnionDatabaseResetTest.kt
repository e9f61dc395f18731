/*
 * Checks that resetting the YmkDatabase union clears rows written to the live database but keeps
 * rows in the bundled copy. It also checks that a template already on disk is imported again each
 * time a fresh live database opens. Setting the recorded bundled version to 0 makes the next reset
 * copy the bundled file again, so rows inserted into it are gone and the recorded version matches
 * the SDK's once more. After each reset the test fetches a new handle and uses only that one.
 */
package com.torletro.youcammakeup.database.ymk

import android.content.ContentValues
import com.pf.common.AppContext
import com.pf.ymk.template.Contract
import com.pf.ymk.template.TemplateConsts
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao
import com.torletro.youcammakeup.kernelctrl.config.KernelConfig
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * YmkDatabase.resetDatabase: the live database starts again (with the downloaded templates imported again), the bundled
 * copy stays unless its recorded version is not this SDK's.
 */
@RunWith(RobolectricTestRunner::class)
class UnionDatabaseResetTest {

    @Test
    fun aResetDropsTheLiveDataAndAnOutdatedBundledCopyIsCopiedAgain() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        // a look downloaded earlier: its template is imported again whenever the live database is new
        File(DownloadFolder.getPath(), "makeup/look-kept").apply { mkdirs() }.resolve("makeup_template.xml").writeText(
            """<makeup version="18.0"><blush><palettes><palette guid="pal-downloaded">
              <colors><color>E08080</color></colors></palette></palettes></blush></makeup>"""
        )
        var db = YmkDatabase.getWritableDatabase2()
        assertTrue(PaletteDao.exists(db, "pal-downloaded"))
        // qualifyTableName routes this insert to the live schema ('Live'.PaletteInfo, as
        // UnionDatabaseTest asserts), which the reset wipes.
        db.insertOrThrow(DatabaseOpenHelper.qualifyTableName(db, "PaletteInfo"), null, palette("pal-live", "DOWNLOAD"))
        // Written straight into the bundled schema, so it survives a reset that leaves the bundled
        // file in place.
        db.insertOrThrow("'BuiltIn'.PaletteInfo", null, palette("pal-builtin", "DEFAULT"))

        YmkDatabase.resetDatabase()
        db = YmkDatabase.getWritableDatabase2()
        assertFalse(PaletteDao.exists(db, "pal-live"))
        assertTrue(PaletteDao.exists(db, "pal-builtin"))
        // The downloaded template is imported again into the new live database, so its palette is
        // back after the reset.
        assertTrue(PaletteDao.exists(db, "pal-downloaded"))

        // 0 differs from the version the SDK records, so the next reset treats the bundled copy as
        // outdated and copies it again.
        KernelConfig.setBuiltInDatabaseVersion(0)
        YmkDatabase.resetDatabase()
        db = YmkDatabase.getWritableDatabase2()
        assertFalse(PaletteDao.exists(db, "pal-builtin"))
        // The newly copied file records the version parsed from 1190000 again.
        assertEquals(TemplateConsts.parseVersion("1190000"), KernelConfig.getBuiltInDatabaseVersion())
    }

    private fun palette(guid: String, source: String) = ContentValues().apply {
        put(Contract.PaletteInfoTable.GUID, guid)
        put(Contract.PaletteInfoTable.SOURCE, source)
    }
}
