/*
 * Version 1.20 step, last in the list, that creates the SkuSet table and two child tables whose
 * rows are tied to a set by SkuSetId.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

/* package */ final class CreateSkuSetTables extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        // LastModified has no default, so rows inserted without it hold NULL, while IsDeleted
        // starts at 0.
        database.execSQL("CREATE TABLE SkuSet ("
                + "SkuSetID TEXT NOT NULL PRIMARY KEY,"
                + "Type TEXT DEFAULT '',"
                + "Vendor TEXT DEFAULT '',"
                + "CustomerId TEXT DEFAULT '',"
                + "LastModified BIGINT,"
                + "MakeupVersion TEXT DEFAULT '',"
                + "Metadata TEXT DEFAULT '',"
                + "IsDeleted INTEGER DEFAULT 0"
                + ");");
        // ON CONFLICT REPLACE means a repeated (SkuSetId, SkuGuid, ItemGuid) insert deletes the
        // old row and stores the new one, so its Metadata is overwritten.
        database.execSQL("CREATE TABLE SkuSetItem ("
                + "SkuSetId TEXT NOT NULL,"
                + "SkuGuid TEXT DEFAULT '',"
                + "ItemGuid TEXT DEFAULT '',"
                + "Metadata TEXT DEFAULT ''"
                + ", UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE"
                + ");");
        // The same replace rule applies here, keyed on the set and pattern pair.
        database.execSQL("CREATE TABLE SkuSetSupportedPattern ("
                + "SkuSetId TEXT NOT NULL,"
                + "PatternGuid TEXT DEFAULT '',"
                + "Metadata TEXT DEFAULT ''"
                + ", UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE"
                + ");");
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 20);
    }
}
