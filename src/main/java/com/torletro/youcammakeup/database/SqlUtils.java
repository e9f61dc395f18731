/*
 * Static helpers for Android SQLite. They check whether a cursor has rows, run work inside a
 * transaction, list the table names, count the rows in a table and build a quoted SQL list of
 * strings. Each query helper closes its cursor in a finally block, whether it returns normally or
 * fails.
 */
package com.torletro.youcammakeup.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.torletro.uma.internal.SneakyThrow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SqlUtils {
    /**
     * Moving to the first row is a side effect that callers rely on: after a true result they read
     * row zero without moving the cursor again.
     */
    public static boolean hasRows(Cursor c) {
        if (c == null) {
            return false;
        }

        if (!c.moveToFirst()) {
            return false;
        }

        return true;
    }

    /**
     * The transaction is marked successful only after the callable returns. If it throws,
     * endTransaction rolls the work back and the failure goes to SneakyThrow.propagate.
     */
    public static <T> T runInTransaction(SQLiteDatabase db, Callable<T> callable) {
        db.beginTransaction();
        T ret;
        try {
            ret = callable.call();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    public static void runInTransaction(SQLiteDatabase db, Runnable runnable) {
        // The wrapper turns the Runnable into a Callable, so this overload shares the commit and
        // rollback logic above.
        runInTransaction(db, new RunnableCallable(runnable));
    }

    public static List<String> getTableNames(SQLiteDatabase db) {
        Cursor c = null;

        List<String> ret = new ArrayList<>();
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

            if (!hasRows(c)) {
                return ret;
            }

            // The cursor already sits on the first row from hasRows, so a do-while is used to read
            // that row before moving on.
            do {
                ret.add(c.getString(c.getColumnIndex("name")));
            } while (c.moveToNext());

            return ret;
        } finally {
            IO.closeQuietly(c);
        }
    }

    public static int getRowCount(SQLiteDatabase db, String table) {
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT count(*) FROM " + table, null);

            if (!hasRows(c)) {
                return 0;
            }

            // The result column is named after the expression itself, which is why it is looked up
            // as "count(*)".
            return c.getInt(c.getColumnIndex("count(*)"));
        } finally {
            IO.closeQuietly(c);
        }
    }

    /**
     * Each string is quoted and its inner single quotes are doubled. For example, ["a", "b'c"]
     * gives 'a','b''c'. An empty list gives an empty string.
     */
    public static String toSqlList(List<String> strings) {
        final StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            DatabaseUtils.appendEscapedSQLString(sb, s);
            sb.append(',');
        }

        // Drops the trailing comma, but only when something was appended.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }
}
