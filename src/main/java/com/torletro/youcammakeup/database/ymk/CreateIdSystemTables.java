/*
 * Version 1.13 step, first in the upgrade list, that creates two tables of the same shape: a text
 * Id key and a ReferencedIds text column.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class CreateIdSystemTables extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(SQLiteDatabase database) {
        super.upgrade(database);
        // The 1.18 step later overwrites ReferencedIds on every row of this table.
        database.execSQL("CREATE TABLE IdSystemInfo ("
                + "Id TEXT PRIMARY KEY,"
                + "ReferencedIds TEXT"
                + ")");
        database.execSQL("CREATE TABLE ReferenceElementInfo ("
                + "Id TEXT PRIMARY KEY,"
                + "ReferencedIds TEXT"
                + ")");
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 13);
    }
}
