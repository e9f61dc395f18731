/*
 * Version 1.14 step that adds five integer brow columns to MaskInfo after the base class logs the
 * target version.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class AddBrowColumns extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        // SQLite's ALTER TABLE adds one column per statement, so each column needs its own call,
        // and existing rows read 999 in every new column.
        database.execSQL("ALTER TABLE MaskInfo ADD BrowPositionX INTEGER DEFAULT 999");
        database.execSQL("ALTER TABLE MaskInfo ADD BrowPositionY INTEGER DEFAULT 999");
        database.execSQL("ALTER TABLE MaskInfo ADD BrowThickness INTEGER DEFAULT 999");
        database.execSQL("ALTER TABLE MaskInfo ADD BrowCurvature INTEGER DEFAULT 999");
        database.execSQL("ALTER TABLE MaskInfo ADD BrowDefinition INTEGER DEFAULT 999");
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 14);
    }
}
