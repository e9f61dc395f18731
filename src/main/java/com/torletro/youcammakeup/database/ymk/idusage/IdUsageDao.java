/*
 * Records, for each downloaded look or SKU id, its last-used time in ms, its type and the path and
 * byte size of its folder. insert replaces a whole row, while updateUsage changes only the
 * timestamp. Every read goes through the private query, which sorts by timestamp ascending and
 * skips rows whose type name has no constant. As a result, get, query(type) and getAll all return
 * entries oldest first.
 */
package com.torletro.youcammakeup.database.ymk.idusage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import java.util.List;

/**
 * The IdUsage table: when each downloaded look or SKU was last used, and the folder it occupies.
 */
public final class IdUsageDao {
    private static final String TAG = "IdUsageDao";
    private static final String TABLE = "IdUsage";
    private static final String KEY_ID = "KeyId";
    private static final String TIMESTAMP = "ValueTimestamp";
    private static final String TYPE = "ValueType";
    private static final String FOLDER_PATH = "ValueFolderPath";
    private static final String FOLDER_SIZE = "ValueFolderSizeInByte";

    /**
     * Stored and matched by name() in ValueType, both by reads and by deleteByType, so renaming a
     * constant strands its existing rows.
     */
    public enum Type {
        LOOK,
        SKU
    }

    private IdUsageDao() {
    }

    /**
     * Writes the entry, replacing the row of the same id. Returns false when the insert fails.
     */
    public static boolean insert(SQLiteDatabase db, Entry entry) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, entry.id);
        values.put(TIMESTAMP, entry.timestamp);
        values.put(TYPE, entry.type.name());
        values.put(FOLDER_PATH, entry.folderPath);
        values.put(FOLDER_SIZE, entry.folderSize);
        // -1 from a failed insert makes this false.
        return db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /**
     * Sets the last-used time of the id. Returns the number of rows changed: 0 for an id that has
     * no entry.
     */
    public static int updateUsage(SQLiteDatabase db, String id, long timestamp) {
        ContentValues values = new ContentValues();
        values.put(TIMESTAMP, timestamp);
        // Any exception from the update is logged and reported as 0, the same result as an id
        // without a row.
        try {
            return db.update(DatabaseOpenHelper.qualifyTableName(db, TABLE), values, KEY_ID + "=?", new String[]{id});
        } catch (Throwable t) {
            Log.d(TAG, "updateUsage id=" + id, t);
            return 0;
        }
    }

    /**
     * Returns null, not an empty Optional, when the id has no row; if several rows matched, the
     * oldest would be returned.
     */
    public static Entry get(SQLiteDatabase db, String id) {
        List<Entry> entries = query(db, KEY_ID + "=?", new String[]{id});
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * The entries of one type, least recently used first.
     */
    public static List<Entry> query(SQLiteDatabase db, Type type) {
        return query(db, TYPE + "=?", new String[]{type.name()});
    }

    /**
     * Covers both types, ordered by timestamp like the other reads.
     */
    public static List<Entry> getAll(SQLiteDatabase db) {
        return query(db, null, null);
    }

    public static int delete(SQLiteDatabase db, String id) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), KEY_ID + "=?", new String[]{id});
    }

    /**
     * Returns the number of rows removed.
     */
    public static int deleteByType(SQLiteDatabase db, Type type) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), TYPE + "=?", new String[]{type.name()});
    }

    private static List<Entry> query(SQLiteDatabase db, String selection, String[] args) {
        ImmutableList.Builder<Entry> entries = ImmutableList.builder();
        // The ORDER BY on ValueTimestamp applies to every public read.
        try (Cursor c = db.query(TABLE, null, selection, args, null, null, TIMESTAMP)) {
            while (c.moveToNext()) {
                // Read before the conversion so an unknown type can be logged.
                String type = c.getString(c.getColumnIndexOrThrow(TYPE));
                try {
                    entries.add(new Entry(
                            c.getString(c.getColumnIndexOrThrow(KEY_ID)),
                            c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)),
                            Type.valueOf(type),
                            c.getString(c.getColumnIndexOrThrow(FOLDER_PATH)),
                            c.getLong(c.getColumnIndexOrThrow(FOLDER_SIZE))));
                } catch (IllegalArgumentException e) {
                    // A row of an unknown type is skipped.
                    Log.d(TAG, "skip row of type " + type, e);
                }
            }
        }
        return entries.build();
    }

    /**
     * The fields are package-private and final; code outside the package reads them through the
     * getters.
     */
    public static final class Entry {
        final String id;
        final long timestamp;
        final Type type;
        final String folderPath;
        final long folderSize;

        public Entry(String id, long timestamp, Type type, String folderPath, long folderSize) {
            this.id = id;
            this.timestamp = timestamp;
            this.type = type;
            // A null path becomes "", so insert never writes null into ValueFolderPath.
            this.folderPath = folderPath == null ? "" : folderPath;
            this.folderSize = folderSize;
        }

        /**
         * An entry used now.
         */
        public static Entry create(String id, Type type, String folderPath, long folderSize) {
            // Stamps the entry with System.currentTimeMillis, so insert(db, Entry.create(...))
            // marks the id as used at that moment.
            return new Entry(id, System.currentTimeMillis(), type, folderPath, folderSize);
        }

        public String getId() {
            return id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Type getType() {
            return type;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public long getFolderSize() {
            return folderSize;
        }

        @Override
        public String toString() {
            return "Entry{id=" + id + ", timestamp=" + timestamp + ", type=" + type + ", folderPath=" + folderPath
                    + ", folderSize=" + folderSize + "}";
        }
    }
}
