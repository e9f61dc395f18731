package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;

/**
 * Whole-table operations on the SkuSetItem table.
 */
public final class SkuSetItemTable {
    private SkuSetItemTable() {
    }

    /**
     * Deletes every row from the live database. Returns the number of rows deleted.
     */
    public static int deleteAll(SQLiteDatabase db) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, SkuSetItem.TABLE), "1", null);
    }
}
