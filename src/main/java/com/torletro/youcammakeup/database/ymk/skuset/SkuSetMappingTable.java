package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;

/**
 * Whole-table operations on the SkuSetSupportedPattern table (which maps sets to patterns).
 */
public final class SkuSetMappingTable {
    private SkuSetMappingTable() {
    }

    /**
     * Deletes every row from the live database. Returns the number of rows deleted.
     */
    public static int deleteAll(SQLiteDatabase db) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, SupportedPattern.TABLE), "1", null);
    }
}
