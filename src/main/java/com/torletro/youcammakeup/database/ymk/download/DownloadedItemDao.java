package com.torletro.youcammakeup.database.ymk.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The DownloadedItem table: Guid, Type (a CategoryType name), LastModified and Metadata, a JSON
 * object with "item" (the DownloadedItem fields) and "metadata" (the server metadata of the item,
 * written by MakeupItemDao.update).
 */
public final class DownloadedItemDao {
    private static final String TAG = "DownloadedItemDao";
    public static final String TABLE = "DownloadedItem";
    public static final String GUID = "Guid";
    public static final String TYPE = "Type";
    public static final String LAST_MODIFIED = "LastModified";
    public static final String METADATA = "Metadata";
    public static final String KEY_ITEM = "item";
    public static final String KEY_METADATA = "metadata";

    private DownloadedItemDao() {
    }

    /**
     * Writes the item, keeping the server metadata already stored for it.
     */
    public static boolean insert(SQLiteDatabase db, DownloadedItem item) {
        JSONObject stored = getMetadataJson(db, item.getId());
        try {
            stored.put(KEY_ITEM, item.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return write(db, item.getId(), item.getType(), item.getDownloadTime(), stored);
    }

    /**
     * Writes the row of an item. Used by MakeupItemDao, which writes the server metadata.
     */
    public static boolean write(SQLiteDatabase db, String guid, CategoryType type, long lastModified, JSONObject metadata) {
        ContentValues values = new ContentValues();
        values.put(GUID, guid);
        values.put(TYPE, type.name());
        values.put(LAST_MODIFIED, lastModified);
        values.put(METADATA, metadata.toString());
        return db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, values,
                SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public static int delete(SQLiteDatabase db, String guid) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), GUID + "=?", new String[]{guid});
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        return DatabaseUtils.queryNumEntries(db, TABLE, GUID + "=?", new String[]{guid}) > 0;
    }

    /**
     * The Metadata JSON of the item; an empty object when it is not stored or unreadable.
     */
    public static JSONObject getMetadataJson(SQLiteDatabase db, String guid) {
        try (Cursor c = db.query(TABLE, new String[]{METADATA}, GUID + "=?", new String[]{guid}, null, null, null,
                DatabaseConstants.SINGLE_ROW_LIMIT)) {
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return new JSONObject(c.getString(0));
            }
        } catch (JSONException e) {
            Log.d(TAG, "getMetadataJson guid=" + guid, e);
        }
        return new JSONObject();
    }

    /**
     * The guids of the items of one kind, newest first.
     */
    public static List<String> getGuids(SQLiteDatabase db, CategoryType type) {
        ImmutableList.Builder<String> guids = ImmutableList.builder();
        try (Cursor c = db.query(true, TABLE, new String[]{GUID}, TYPE + "=?", new String[]{type.name()}, null, null,
                LAST_MODIFIED + " DESC", null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        }
        return guids.build();
    }
}
