/*
 * Returns the shared helper's readable or writable database, with both calls serialized on the
 * class lock. When opening fails, the helper is reset, the error is logged, and the original
 * exception is rethrown unchanged.
 */
package com.torletro.youcammakeup;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;

public class YmkDatabase {
    public static synchronized SQLiteDatabase getReadableDatabase2() {
        try {
            return DatabaseOpenHelper.Holder.INSTANCE.getReadableDatabase();
        } catch (Throwable e) {
            // Reset runs before the rethrow, so the caller still sees the original failure.
            // runQuery is not synchronized and uses whatever database it is given.
            resetDatabase();
            Log.d("YMKDatabase", "getReadableDatabase()", e);
            throw SneakyThrow.propagate(e);
        }
    }

    public static synchronized SQLiteDatabase getWritableDatabase2() {
        try {
            return DatabaseOpenHelper.Holder.INSTANCE.getWritableDatabase();
        } catch (Throwable e) {
            resetDatabase();
            Log.d("YMKDatabase", "getWritableDatabase()", e);
            throw SneakyThrow.propagate(e);
        }
    }

    public static String runQuery(SQLiteDatabase db, String sql) {
        return DatabaseOpenHelper.runQuery(db, sql);
    }

    public static void resetDatabase() {
        DatabaseOpenHelper.Holder.INSTANCE.reset();
    }
}
