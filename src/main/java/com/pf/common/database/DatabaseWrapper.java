package com.pf.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Checks a database handed out by an open helper.
 */
public final class DatabaseWrapper {

    private DatabaseWrapper() {
    }

    /**
     * @return the database itself
     * @throws SQLiteException when it is null or already closed
     */
    public static SQLiteDatabase wrap(SQLiteDatabase database) {
        if (database == null || !database.isOpen()) {
            throw new SQLiteException("database is not open");
        }
        return database;
    }
}
