/*
 * Copies LOOK and SKU id usage records from IdUsageDatabase into an IdUsage table in the database
 * given at construction. run first makes sure the table and its KeyId index exist, then inserts
 * one entry per record through IdUsageDao, keeping each record's id, timestamp, folder path and
 * folder size. DatabaseUpgradeHelper runs it inside a transaction on the source database.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.mcsdk.IdUsageDatabase;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;

final class IdUsageMigrationRunnable implements Runnable {
    /**
     * This is the target database; records are always read from the IdUsageDatabase singleton.
     */
    private final SQLiteDatabase database;

    private IdUsageMigrationRunnable(SQLiteDatabase database) {
        this.database = database;
    }

    public static Runnable create(SQLiteDatabase database) {
        return new IdUsageMigrationRunnable(database);
    }

    @Override
    public void run() {
        // IF NOT EXISTS lets this run on a database that already has the table, and the column
        // names come from the enum constants' names, so renaming a constant renames its column.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + IdUsageTableColumns.TABLE_NAME
                + "(" + IdUsageTableColumns.ColumnNames.KeyId.name() + " TEXT PRIMARY KEY NOT NULL DEFAULT ''"
                + "," + IdUsageTableColumns.ColumnNames.ValueTimestamp.name() + " INTEGER DEFAULT 0" /* Nullable field */
                + "," + IdUsageTableColumns.ColumnNames.ValueType.name() + " TEXT NOT NULL DEFAULT ''"
                + "," + IdUsageTableColumns.ColumnNames.ValueFolderPath.name() + " TEXT NOT NULL DEFAULT ''"
                + "," + IdUsageTableColumns.ColumnNames.ValueFolderSizeInByte.name() + " INTEGER DEFAULT 0"
                + ");");
        database.execSQL("CREATE INDEX IF NOT EXISTS '" + "index_id_usage" + "' ON " + IdUsageTableColumns.TABLE_NAME + "(" + IdUsageTableColumns.ColumnNames.KeyId.name() + ")");

        // LOOK records are copied first and SKU records second, each mapped to the matching
        // IdUsageDao type.
        for (IdUsageDatabase.Record data : IdUsageDatabase.getInstance().getRecords(IdUsageDatabase.Type.LOOK)) {
            IdUsageDao.insert(database, new IdUsageDao.Entry(
                    data.getId(),
                    data.getTimestamp(),
                    IdUsageDao.Type.LOOK,
                    data.getFolderPath(),
                    data.getFolderSize()));
        }
        for (IdUsageDatabase.Record data : IdUsageDatabase.getInstance().getRecords(IdUsageDatabase.Type.SKU)) {
            IdUsageDao.insert(database, new IdUsageDao.Entry(
                    data.getId(),
                    data.getTimestamp(),
                    IdUsageDao.Type.SKU,
                    data.getFolderPath(),
                    data.getFolderSize()));
        }
    }

    private static class IdUsageTableColumns {
        private static final String TABLE_NAME = "IdUsage";
        private enum ColumnNames {
            KeyId,
            ValueTimestamp,
            ValueType,
            ValueFolderPath,
            ValueFolderSizeInByte,
        }
    }
}
