/*
 * Version 1.16 step that adds a text extra column to PatternPaletteInfo.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class AddPatternExtraColumn extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        // Existing rows take the declared default, and the 1.17 table rebuild queries extra, so
        // this step has to run before it.
        database.execSQL("ALTER TABLE PatternPaletteInfo"
                + " ADD extra TEXT DEFAULT ''");
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 16);
    }
}
