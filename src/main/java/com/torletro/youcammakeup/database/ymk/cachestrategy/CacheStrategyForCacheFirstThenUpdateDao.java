/*
 * Keeps one row per guid for content held in the cache-first-then-update table: its type, the
 * server JSON and how far its download has got. Every method works on the database returned by
 * getDatabase. Writes go through DatabaseOpenHelper.qualifyTableName. Reads all pass through the
 * private query, which turns the stored type name and state ordinal back into the enums and skips
 * rows it cannot convert. Because both enums are persisted, their constant names and order are
 * part of the stored format.
 */
package com.torletro.youcammakeup.database.ymk.cachestrategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import java.util.List;

/**
 * The CacheStrategyForCacheFirstThenUpdate table: content (looks, SKUs, SKU sets) that is being
 * updated in the background while the cached copy is in use, with the server JSON of the new
 * version and the state of its download.
 */
public final class CacheStrategyForCacheFirstThenUpdateDao {
    private static final String TAG = "CacheStrategyDao";
    private static final String TABLE = "CacheStrategyForCacheFirstThenUpdate";
    private static final String GUID = "Guid";
    private static final String TYPE = "Type";
    private static final String JSON_STRING = "JsonString";
    private static final String STATE = "State";

    /**
     * Stored by name() in the Type column and read back with valueOf, so renaming a constant makes
     * its existing rows unreadable, and query then skips them.
     */
    public enum Type {
        LOOK,
        SKU,
        SKU_SET
    }

    /**
     * Stored as the ordinal in the State column.
     */
    public enum State {
        /**
         * As ordinals, DOWNLOADING is stored as 0 and DOWNLOADED as 1; reordering or inserting
         * constants changes what existing rows mean, and a stored number with no constant, such as
         * 2, makes query skip the row.
         */
        DOWNLOADING,
        DOWNLOADED
    }

    private CacheStrategyForCacheFirstThenUpdateDao() {
    }

    public static SQLiteDatabase getDatabase() {
        return YmkDatabase.getWritableDatabase2();
    }

    /**
     * Several matching rows give the first one the cursor returns; no match gives absent. An Item
     * is returned as its Record supertype.
     */
    public static Optional<Record> find(String guid) {
        List<Item> items = query(getDatabase(), GUID + "=?", new String[]{guid});
        return items.isEmpty() ? Optional.<Record>absent() : Optional.<Record>of(items.get(0));
    }

    /**
     * No selection and no ORDER BY, so every readable row comes back in the order the database
     * yields them.
     */
    public static List<Item> getAll() {
        return query(getDatabase(), null, null);
    }

    /**
     * Writes the record, replacing any record of the same guid.
     */
    public static boolean insert(Record record) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(GUID, record.guid);
        values.put(TYPE, record.type.name());
        values.put(JSON_STRING, record.json);
        // Must stay in step with the State.values()[state] lookup in query.
        values.put(STATE, record.state.ordinal());
        // insertWithOnConflict returns -1 on failure, so true means a row id was written.
        return db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    /**
     * Changes only the State column, leaving the stored JSON as it is; returns the number of rows
     * changed, 0 when the guid has no row.
     */
    public static int updateState(String guid, State state) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(STATE, state.ordinal());
        return db.update(DatabaseOpenHelper.qualifyTableName(db, TABLE), values, GUID + "=?", new String[]{guid});
    }

    public static int delete(String guid) {
        SQLiteDatabase db = getDatabase();
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), GUID + "=?", new String[]{guid});
    }

    public static int clear() {
        SQLiteDatabase db = getDatabase();
        // A null where clause deletes every row; the return is how many were removed.
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, null);
    }

    private static List<Item> query(SQLiteDatabase db, String selection, String[] args) {
        ImmutableList.Builder<Item> items = ImmutableList.builder();
        try (Cursor c = db.query(TABLE, null, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                String type = c.getString(c.getColumnIndexOrThrow(TYPE));
                // Type and state are read before the conversion so that a skipped row can still be
                // logged with its raw values.
                int state = c.getInt(c.getColumnIndexOrThrow(STATE));
                try {
                    items.add(new Item(
                            c.getString(c.getColumnIndexOrThrow(GUID)),
                            Type.valueOf(type),
                            c.getString(c.getColumnIndexOrThrow(JSON_STRING)),
                            State.values()[state]));
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                    // A row of an unknown type or state is skipped.
                    Log.d(TAG, "skip row type=" + type + ", state=" + state, e);
                }
            }
        }
        return items.build();
    }

    /**
     * One row of the table.
     */
    public static class Record {
        public final String guid;
        public final Type type;
        public final String json;
        public final State state;

        public Record(String guid, Type type, String json, State state) {
            this.guid = guid;
            this.type = type;
            // A null JSON becomes "", so insert never writes null into JsonString.
            this.json = json == null ? "" : json;
            this.state = state;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{guid=" + guid + ", type=" + type + ", state=" + state + ", json=" + json + "}";
        }
    }

    /**
     * A row as read back by getAll.
     */
    public static final class Item extends Record {
        /**
         * Adds nothing to Record; query builds these so reads and writes share one field layout.
         */
        public Item(String guid, Type type, String json, State state) {
            super(guid, type, json, state);
        }
    }
}
