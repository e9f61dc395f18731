/*
 * Version 1.15 step that creates the CacheStrategyForCacheFirstThenUpdate table, keyed by Guid.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class CreateCacheStrategyTable extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so it throws if the table already
        // exists; the 1.18 step later indexes Guid.
        database.execSQL("CREATE TABLE CacheStrategyForCacheFirstThenUpdate ("
                + "Guid TEXT PRIMARY KEY NOT NULL,"
                + "Type TEXT NOT NULL,"
                + "JsonString TEXT NOT NULL,"
                + "State INTEGER DEFAULT 0" /* Nullable field */
                + ");");
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 15);
    }
}
