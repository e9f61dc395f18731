package com.torletro.youcammakeup.database.ymk

import android.database.sqlite.SQLiteDatabase
import com.pf.common.AppContext
import com.pf.ymk.template.Contract
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.mcsdk.IdUsageDatabase
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A live database left by an SDK of schema 1.12 is taken through every upgrade step (1.13 to 1.20) when the union opens. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {

    /** The live tables of schema 1.12: before the id-system, cache-strategy, texture, id-usage and SKU-set tables and the added columns. */
    private val schema112 = listOf(
        "CREATE TABLE IF NOT EXISTS PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT NOT NULL,ColorsGUID TEXT DEFAULT '',ColorCount INTEGER DEFAULT 0,Name TEXT DEFAULT '',Thumbnail TEXT DEFAULT '',Source TEXT DEFAULT '',Version REAL DEFAULT 0,CategoryIndex INTEGER DEFAULT -1,IsDownload INTEGER DEFAULT 0,SkuGUID TEXT DEFAULT '',Category TEXT DEFAULT '',ColorNumber TEXT DEFAULT '',SubType TEXT DEFAULT '',ExtraData TEXT DEFAULT '', UNIQUE (GUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,ColorsGUID TEXT NOT NULL,Category TEXT DEFAULT '',Color TEXT DEFAULT '',Intensity TEXT DEFAULT '',Source TEXT DEFAULT '',ExtraData TEXT DEFAULT '',GUID TEXT DEFAULT '',GUID2 TEXT DEFAULT '');",
        "CREATE TABLE IF NOT EXISTS PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT NOT NULL,Category TEXT DEFAULT '',Name TEXT DEFAULT '',Thumbnail TEXT DEFAULT '',Source TEXT DEFAULT '',SupportMode TEXT DEFAULT '',Version REAL DEFAULT 0,IsDownload INTEGER DEFAULT 0,SkuGUID TEXT DEFAULT '',ExtraData TEXT DEFAULT '',DefaultColor TEXT DEFAULT '',DefaultColorGUID TEXT DEFAULT '',TextureSupportedMode TEXT DEFAULT '',HiddenInRoom TEXT DEFAULT '', UNIQUE (GUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT NOT NULL,MaskIndex TEXT DEFAULT '',Masks TEXT DEFAULT '',Profile TEXT DEFAULT '',Thumbnails TEXT DEFAULT '',ColorsGUID TEXT DEFAULT '',ObbPaths TEXT DEFAULT '',OccluderPaths TEXT DEFAULT '',HairWarpStrength INTEGER DEFAULT 0, UNIQUE (PatternGUID, MaskIndex) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS TattooMaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT NOT NULL,MaskIndex TEXT DEFAULT '',Masks TEXT DEFAULT '',Profile TEXT DEFAULT '',Extra1 TEXT DEFAULT '',Extra2 TEXT DEFAULT '', UNIQUE (PatternGUID, MaskIndex) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT,PaletteGUID TEXT,Source TEXT,Type TEXT,ColorCount Integer,ColorIntensities TEXT,Radius TEXT,HiddenIntensity TEXT, UNIQUE (PatternGUID, PaletteGUID, Source) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS StyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT NOT NULL,Name TEXT DEFAULT '',InnerRatio TEXT DEFAULT '',FeatherStrength TEXT DEFAULT '',Extra1 TEXT DEFAULT '',Extra2 TEXT DEFAULT '',Extra3 TEXT DEFAULT '', UNIQUE (GUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PaletteGUID TEXT NOT NULL,StyleGUID TEXT NOT NULL,InnerRatio INTEGER DEFAULT 0,FeatherStrength INTEGER DEFAULT 0,TextureSize INTEGER DEFAULT 100, UNIQUE (PaletteGUID, StyleGUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT NOT NULL,Version REAL DEFAULT 0,Name TEXT DEFAULT '',Description TEXT DEFAULT '',Thumbnail TEXT DEFAULT '',PreviewImage TEXT DEFAULT '',Source TEXT DEFAULT '',SupportMode TEXT DEFAULT '',IsDownload INTEGER DEFAULT 0,Reserved TEXT DEFAULT '', UNIQUE (GUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS LookCategoryInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,LookGUID TEXT NOT NULL,LookType TEXT DEFAULT '',CategoryName TEXT DEFAULT '',Extra1 TEXT DEFAULT '',Extra2 TEXT DEFAULT '',Extra3 TEXT DEFAULT '',Extra4 TEXT DEFAULT '', UNIQUE (LookGUID, CategoryName) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT NOT NULL,LookGUID TEXT NOT NULL,PatternGUID TEXT DEFAULT '',EffectType TEXT DEFAULT '',ColorsGUID TEXT DEFAULT '',ColorCount TEXT DEFAULT '',Style TEXT DEFAULT '',PatternIndex TEXT DEFAULT '',ExtraData TEXT DEFAULT '',StyleGUID TEXT DEFAULT '', UNIQUE (GUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS TranslationInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Locale TEXT NOT NULL,DefaultText TEXT DEFAULT '',Text TEXT DEFAULT '', UNIQUE (Locale, DefaultText) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS ItemGroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,GroupId TEXT NOT NULL,ItemId TEXT NOT NULL, UNIQUE (GroupId, ItemId) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS DownloadedItem (Guid TEXT PRIMARY KEY NOT NULL,Type TEXT DEFAULT '',LastModified BIGINT DEFAULT 0,Metadata TEXT DEFAULT '');",
        "CREATE TABLE IF NOT EXISTS MaskUsage (_id INTEGER PRIMARY KEY AUTOINCREMENT,MaskGUID TEXT NOT NULL,UsageGUID TEXT NOT NULL, UNIQUE (MaskGUID, UsageGUID) ON CONFLICT REPLACE);",
        "CREATE TABLE IF NOT EXISTS SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Ext_1 TEXT NOT NULL,SkuType TEXT DEFAULT '',SkuStartDate BIGINT DEFAULT 0,SkuEndDate BIGINT DEFAULT 0,JsonString TEXT DEFAULT '',IsDeleted INTEGER DEFAULT 0, UNIQUE (Ext_1));",
    )

    @Test
    fun aLiveDatabaseOfVersion112IsUpgradedTo120() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app, AppContext.Options.DEFAULT)
        // the id usage kept by the earlier mc-sdk, moved into the make-up database by step 1.19
        IdUsageDatabase.getInstance().writableDatabase.execSQL(
            "INSERT INTO IdUsage(id, type, timestamp, folderPath, folderSize) VALUES " +
                "('look-old', 'LOOK', 5, '/data/looks/look-old', 10), ('sku-old', 'SKU', 6, '/data/skus/sku-old', 20)"
        )
        // Written before YmkDatabase opens, so the file is found as an existing database and
        // upgraded rather than created.
        val file = app.getDatabasePath("youcammakeup-live.sqlite")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            schema112.forEach(old::execSQL)
            // One pattern with a mask and a palette binding, covering tables whose columns the
            // later steps add.
            old.execSQL("INSERT INTO PatternInfo(GUID, Category) VALUES ('pat-old', 'lipstick')")
            old.execSQL("INSERT INTO MaskInfo(PatternGUID, MaskIndex) VALUES ('pat-old', '1')")
            // ColorCount 2, intensities "50, 60" and radius "30" are the values read back after
            // the upgrade.
            old.execSQL(
                "INSERT INTO PatternPaletteInfo(PatternGUID, PaletteGUID, Source, Type, ColorCount, ColorIntensities, Radius, HiddenIntensity) " +
                    "VALUES ('pat-old', 'pal-old', 'DOWNLOAD', '', 2, '50, 60', '30', '')"
            )
            // 65548 = (1 shl 16) or 12 marks the file as schema 1.12, so each step from 1.13 on
            // must run.
            old.version = (1 shl 16) or 12
        }

        // Opening the writable union is what runs the upgrade.
        val db = YmkDatabase.getWritableDatabase2()

        // 65536 + 20 = 65556, schema 1.20.
        assertEquals(65556L, longOf(db, "PRAGMA 'Live'.user_version"))
        // every live table now has the columns of a fresh 1.20 table, in the same order (the union views rely on it)
        SQLiteDatabase.create(null).use { fresh ->
            for (table in Contract.DatabaseTable.values()) {
                // SQLiteDatabase.create(null) is an in-memory database, so each fresh table lives
                // under main and is discarded when the block ends; createTableCommand gives the
                // 1.20 layout the live table must now match.
                fresh.execSQL(table.createTableCommand)
                // Lists are compared in order, not as sets, so a column added at another position
                // fails even when the names match; the table name is the failure message.
                assertEquals(table.tableName, columns(fresh, "main", table.tableName), columns(db, "Live", table.tableName))
            }
        }
        // rows survive, added columns take their defaults
        val binding = PatternPaletteDao.find(db, "pal-old", "pat-old").get()
        assertEquals("50, 60", binding.colorIntensities)
        assertEquals(2, binding.colorCount)
        assertEquals("30", binding.radius)
        // Neither Positions nor BrowDefinition exists in schema112, so these values can only come
        // from the column defaults the upgrade sets.
        assertEquals(-1L, longOf(db, "SELECT Positions FROM PatternInfo WHERE GUID='pat-old'"))
        assertEquals(999L, longOf(db, "SELECT BrowDefinition FROM MaskInfo WHERE PatternGUID='pat-old'"))
        // Rows stay split by type: LOOK gives only look-old with its folder path, SKU only sku-old
        // with its size 20.
        assertEquals(listOf("look-old" to "/data/looks/look-old"), IdUsageDao.query(db, IdUsageDao.Type.LOOK).map { it.id to it.folderPath })
        assertEquals(listOf("sku-old" to 20L), IdUsageDao.query(db, IdUsageDao.Type.SKU).map { it.id to it.folderSize })
    }

    private fun columns(db: SQLiteDatabase, schema: String, table: String): List<String> =
        db.rawQuery("PRAGMA '$schema'.table_info('$table')", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("name")) else null }.toList()
        }

    /**
     * Returns the first column of the first row; the query must give at least one row, since the
     * result of moveToFirst is not checked.
     */
    private fun longOf(db: SQLiteDatabase, sql: String): Long =
        db.rawQuery(sql, null).use { it.moveToFirst(); it.getLong(0) }
}
