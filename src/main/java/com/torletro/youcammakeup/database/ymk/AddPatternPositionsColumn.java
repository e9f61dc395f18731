/*
 * Version 1.17 step that adds Positions to PatternInfo and then rebuilds PatternPaletteInfo
 * through DatabaseUpgradeHelper.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class AddPatternPositionsColumn extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        database.execSQL("ALTER TABLE PatternInfo"
                + " ADD Positions INTEGER DEFAULT -1");
        // The rebuild copies rows into a new table that replaces the old one, and any exception it
        // throws propagates out of this step.
        DatabaseUpgradeHelper.upgradePatternPaletteTable(database);
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 17);
    }
}
