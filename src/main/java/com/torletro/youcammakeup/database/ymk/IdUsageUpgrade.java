/*
 * Version 1.19 step that copies id usage data from the separate id usage database into this one
 * through DatabaseUpgradeHelper.runIdUsageMigration.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class IdUsageUpgrade extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        DatabaseUpgradeHelper.runIdUsageMigration(database);
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 19);
    }
}
