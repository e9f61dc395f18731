/*
 * Defines the upgrade step contract, the ordered step list and two routines that steps share. Each
 * step extends AbstractDatabaseUpgrade, calls super.upgrade first so its target version is logged,
 * and then runs SQL on the database it receives. getUpgrades lists the steps from 1.13 to 1.20,
 * and later steps use tables built by earlier ones. runIdUsageMigration copies data in from a
 * second database, and upgradePatternPaletteTable rebuilds PatternPaletteInfo through a temp
 * table.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.mcsdk.IdUsageDatabase;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;

import java.util.ArrayList;
import java.util.List;

/* package */ final class DatabaseUpgradeHelper {
    private static final String TAG = "database.ymk.DatabaseUpgradeHelper";

    /* package */ interface DatabaseUpgrade {
        void upgrade(SQLiteDatabase database);

        int getVersion();
    }

    /* package */ abstract static class AbstractDatabaseUpgrade implements DatabaseUpgrade {
        @Override
        public void upgrade(final SQLiteDatabase database) {
            // This only logs; subclasses call it first so that each step reports the version it
            // moves to.
            Log.info(TAG, "upgrade db to version: " + getVersion());
        }
    }

    /* package */ static List<DatabaseUpgrade> getUpgrades() {
        // The list rises by getVersion, and steps read or alter tables that earlier ones create;
        // for example, the 1.18 indexes need the 1.15 cache table.
        List<DatabaseUpgrade> upgrades = new ArrayList<>();
        upgrades.add(new CreateIdSystemTables());
        upgrades.add(new AddBrowColumns());
        upgrades.add(new CreateCacheStrategyTable());
        upgrades.add(new AddPatternExtraColumn());
        upgrades.add(new AddPatternPositionsColumn());
        upgrades.add(new CreateIndexesAndTextureTables());
        upgrades.add(new IdUsageUpgrade());
        upgrades.add(new CreateSkuSetTables());
        return upgrades;
    }

    // Runs on the mc-sdk database, from which the id usage data is migrated.
    /* package */ static void runIdUsageMigration(SQLiteDatabase database) {
        // The transaction wraps the source database, while the runnable inserts every copied
        // record into the database passed in.
        SqlUtils.runInTransaction(IdUsageDatabase.getInstance().getReadableDatabase(), IdUsageMigrationRunnable.create(database));
    }

    /**
     * Always creates the PatternPaletteInfoTemp table to import data and renames it to
     * the PatternPaletteInfo table.
     */
    /* package */ static void upgradePatternPaletteTable(SQLiteDatabase database) {
        // It stays null until the query runs, so the finally block can close it on every path.
        Cursor cursorPatternPaletteInfoImport = null;
        try {
            // There is no IF NOT EXISTS, so a temp table left over from an earlier failed run
            // makes this throw.
            database.execSQL("CREATE TABLE PatternPaletteInfoTemp ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "PatternGUID TEXT,"
                    + "PaletteGUID TEXT,"
                    + "PaletteColorIndex TEXT,"
                    + "Source TEXT,"
                    + "Type TEXT,"
                    + "ColorCount Integer,"
                    + "ColorIntensities TEXT,"
                    + "Radius TEXT,"
                    + "HiddenIntensity TEXT,"
                    + "extra TEXT"
                    + ", UNIQUE (PatternGUID, "
                    + "PaletteGUID, "
                    + "PaletteColorIndex, "
                    + "Source"
                    + ") ON CONFLICT REPLACE"
                    + ");");

            // Reads every row using a fixed column list; _id and PaletteColorIndex are not
            // selected, so their old values are not carried over.
            cursorPatternPaletteInfoImport = database.query(
                    "PatternPaletteInfo",
                    PatternPaletteColumns.getColumnNames(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            // On an empty table the copy is skipped, and the old table is still replaced by the
            // new empty one.
            if (SqlUtils.hasRows(cursorPatternPaletteInfoImport)) {
                final int patternGuidIndex = cursorPatternPaletteInfoImport.getColumnIndex("PatternGUID");
                final int paletteGuidIndex = cursorPatternPaletteInfoImport.getColumnIndex("PaletteGUID");
                final int sourceIndex = cursorPatternPaletteInfoImport.getColumnIndex("Source");
                final int colorCountIndex = cursorPatternPaletteInfoImport.getColumnIndex("ColorCount");
                final int colorIntensitiesIndex = cursorPatternPaletteInfoImport.getColumnIndex("ColorIntensities");
                final int radiusIndex = cursorPatternPaletteInfoImport.getColumnIndex("Radius");
                final int hiddenIntensityIndex = cursorPatternPaletteInfoImport.getColumnIndex("HiddenIntensity");
                final int extraIndex = cursorPatternPaletteInfoImport.getColumnIndex("extra");
                // The loop reads the current row before moveToNext, so it relies on hasRows
                // leaving the cursor on the first row. Integer.parseInt throws on a null or
                // non-numeric ColorCount, which aborts the whole rebuild. Rows that collide on the
                // new unique key replace earlier ones.
                do {
                    database.insert("PatternPaletteInfoTemp", null, new PatternPaletteInfo(
                            cursorPatternPaletteInfoImport.getString(patternGuidIndex),
                            cursorPatternPaletteInfoImport.getString(paletteGuidIndex),
                            "",
                            cursorPatternPaletteInfoImport.getString(sourceIndex),
                            Integer.parseInt(cursorPatternPaletteInfoImport.getString(colorCountIndex)),
                            cursorPatternPaletteInfoImport.getString(colorIntensitiesIndex),
                            cursorPatternPaletteInfoImport.getString(radiusIndex),
                            cursorPatternPaletteInfoImport.getString(hiddenIntensityIndex),
                            PatternPaletteInfo.parseExtra(cursorPatternPaletteInfoImport.getString(extraIndex))
                    ).toContentValues());
                } while (cursorPatternPaletteInfoImport.moveToNext());
            }

            // Drop and rename come after the copy, so a failure while copying leaves the original
            // table in place.
            database.execSQL("DROP TABLE IF EXISTS PatternPaletteInfo");
            database.execSQL("ALTER TABLE PatternPaletteInfoTemp RENAME TO PatternPaletteInfo");
        } catch (Throwable e) {
            Log.d(TAG, "upgradePatternPaletteTable1_16to1_17() failed! Exception: " + e.getMessage(), e);
            // Rethrows the original error so the calling upgrade step fails instead of going on.
            throw SneakyThrow.propagate(e);
        } finally {
            IO.closeQuietly(cursorPatternPaletteInfoImport);
        }
    }

    /**
     * These columns are queried from the old PatternPaletteInfo table, and each must exist there
     * or the query throws.
     */
    private static class PatternPaletteColumns {
        private static String[] getColumnNames() {
            return new String[]{
                    "PatternGUID",
                    "PaletteGUID",
                    "Source",
                    "Type",
                    "ColorCount",
                    "ColorIntensities",
                    "Radius",
                    "HiddenIntensity",
                    "extra"
            };
        }
    }

}
