/*
 * Opens the SQLite file "ID_USAGE" through one lazily created instance and reads its rows back by
 * type. Rows are keyed by the pair (id, type) with replace on conflict, so writing the same pair
 * again overwrites the earlier row. getRecords returns one type's rows, sorted by timestamp
 * ascending, as immutable Record values.
 */
package com.torletro.youcammakeup.database.mcsdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

/**
 * The id usage database of the earlier mc-sdk: one row per downloaded look or SKU with the time it
 * was last used and the folder it was unzipped to. The make-up database copies these rows once, in
 * its 1.19 upgrade.
 */
public final class IdUsageDatabase extends SQLiteOpenHelper {
    private static final String TAG = "IdUsageDatabase";
    private static final String TABLE = "IdUsage";

    public enum Type {
        LOOK,
        SKU
    }

    public static IdUsageDatabase getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private IdUsageDatabase() {
        super(AppContext.get(), "ID_USAGE", null, 1);
    }

    /**
     * The holder class is initialised on the first getInstance call, which the JVM does once and
     * under a lock, so AppContext.get() must already return a context by then.
     */
    private static final class InstanceHolder {
        static final IdUsageDatabase INSTANCE = new IdUsageDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not yet exist; with ON CONFLICT REPLACE, inserting an
        // existing (id, type) deletes the old row before adding the new one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "id TEXT NOT NULL,"
                + "type TEXT NOT NULL,"
                + "timestamp INTEGER DEFAULT 0,"
                + "folderPath TEXT NOT NULL DEFAULT '',"
                + "folderSize INTEGER DEFAULT 0,"
                + " UNIQUE (id, type) ON CONFLICT REPLACE"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of one type, oldest use first. A query error is logged and gives an empty list.
     */
    public List<Record> getRecords(Type type) {
        // The type is stored as the enum's name, "LOOK" or "SKU", and bound as a parameter;
        // try-with-resources closes the cursor on every path.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "type=?", new String[]{type.name()},
                null, null, "timestamp")) {
            ImmutableList.Builder<Record> records = ImmutableList.builder();
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing, which the catch below turns
                // into an empty list, dropping any rows already read.
                records.add(new Record(
                        c.getString(c.getColumnIndexOrThrow("id")),
                        c.getLong(c.getColumnIndexOrThrow("timestamp")),
                        c.getString(c.getColumnIndexOrThrow("folderPath")),
                        c.getLong(c.getColumnIndexOrThrow("folderSize"))));
            }
            return records.build();
        } catch (Throwable t) {
            Log.d(TAG, "getRecords type=" + type, t);
            return Collections.emptyList();
        }
    }

    public static final class Record {
        private final String id;
        private final long timestamp;
        private final String folderPath;
        private final long folderSize;

        public Record(String id, long timestamp, String folderPath, long folderSize) {
            this.id = id;
            this.timestamp = timestamp;
            this.folderPath = folderPath;
            this.folderSize = folderSize;
        }

        public String getId() {
            return id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public long getFolderSize() {
            return folderSize;
        }
    }
}
