/*
 * Stores and fetches texture records keyed by GUID in the TextureInfo table. save first merges the
 * new record with any stored one, then writes the result with a replace. Each row read becomes a
 * TextureInfo by parsing its Thumbnail column. Read errors are logged and give null or an empty
 * list, while write errors are rethrown.
 */
package com.torletro.youcammakeup.database.ymk.texture;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.TextureInfo;
import com.pf.ymk.template.Thumbnails;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows are read from the TextureInfo table by name, while inserts go through
 * DatabaseOpenHelper.qualifyTableName.
 */
public final class TextureInfoDao {
    /**
     * This returns null both when no row has the GUID and when the lookup throws, since findByGuid
     * does not catch.
     */
    public static TextureInfo getByGuid(SQLiteDatabase db, String guid) {
        try {
            TextureInfo texture = findByGuid(db, guid);
            if (texture == null) {
                Log.info("TextureInfoDao", "get: Failed to query, GUID: " + guid);
            }
            return texture;
        } catch (Throwable t) {
            Log.d("TextureInfoDao", "get, id: " + guid, t);
        }
        return null;
    }

    /**
     * The argument is wrapped in % on both sides, so it matches anywhere in Thumbnail, not only at
     * the start; "abc" matches "x/abc/y". A null db gives an empty list.
     */
    public static List<TextureInfo> getByThumbnailPrefix(SQLiteDatabase db, String thumbnailPathPrefix) {
        if (db == null) {
            return Collections.emptyList();
        }
        Cursor c = null;
        try {
            c = db.query("TextureInfo", Contract.TextureInfoTable.columns(), "Thumbnail LIKE ?", new String[] {"%" + thumbnailPathPrefix + "%"}, null, null, null, null);
            if (!SqlUtils.hasRows(c)) {
                return Collections.emptyList();
            }

            ImmutableList.Builder<TextureInfo> result = ImmutableList.builder();

            do {
                result.add(toTexture(c));
            } while (c.moveToNext());

            return result.build();
        } catch (Throwable t) {
            Log.d("TextureInfoDao", "getByPossiblePath thumbnailPathPrefix=" + thumbnailPathPrefix, t);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    private static TextureInfo toTexture(Cursor c) {
        final String guid = c.getString(c.getColumnIndex("GUID"));
        final String thumbnail = c.getString(c.getColumnIndex("Thumbnail"));
        final String extraData = c.getString(c.getColumnIndex("ExtraData"));
        return new TextureInfo(guid, Thumbnails.parse(thumbnail), extraData);
    }

    /**
     * db.replace overwrites a row with the same key, so the merge is what keeps thumbnails that
     * were saved earlier.
     */
    public static TextureInfo save(SQLiteDatabase db, TextureInfo texture) {
        texture = mergeWithExisting(texture);
        return insert(db, texture);
    }

    public static TextureInfo insert(SQLiteDatabase db, TextureInfo texture) {
        ContentValues values = texture.toContentValues();
        try {
            String tableName = DatabaseOpenHelper.qualifyTableName(db, "TextureInfo");
            long id = db.replace(tableName, null, values);
            if (id < 0) {
                Log.d("TextureInfoDao", "db.insert failed. id: " + id);
                return null;
            }
            return texture;
        } catch (Throwable e) {
            Log.e("TextureInfoDao", "db.insert exception: " + e.getMessage());
            // The error is logged and then rethrown through SneakyThrow.propagate, so callers of
            // insert and save see write failures rather than a null.
            throw SneakyThrow.propagate(e);
        }
    }

    // Combines the thumbnails of an already stored entry with the new ones, keeping the stored extra data.
    private static TextureInfo mergeWithExisting(TextureInfo curr) {
        // The existing entry is looked up through YmkDatabase.getReadableDatabase2(), not through the db
        // passed to save.
        TextureInfo prev = findByGuid(YmkDatabase.getReadableDatabase2(), curr.getGuid());
        if (prev == null) {
            return curr;
        }

        // For example, stored thumbnails {a, b} and new ones {b, c} give {a, b, c}, and any extra
        // data on the new record is dropped.
        Set thumbs = new HashSet<>(prev.getThumbnails());
        thumbs.addAll(curr.getThumbnails());

        return new TextureInfo(curr.getGuid(), thumbs, prev.getExtraData());
    }

    /**
     * There is no catch here, so query errors propagate: getByGuid logs them, while save passes
     * them on to its caller.
     */
    private static TextureInfo findByGuid(SQLiteDatabase db, String guid) {
        Cursor c = null;
        try {
            c = db.query("TextureInfo", Contract.TextureInfoTable.columns(), "GUID=?", new String[]{guid}, null, null, null, DatabaseConstants.SINGLE_ROW_LIMIT);
            return SqlUtils.hasRows(c) ? toTextureInfo(c) : null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    private static TextureInfo toTextureInfo(Cursor c) {
        final String guid = c.getString(c.getColumnIndex("GUID"));
        final String thumbnail = c.getString(c.getColumnIndex("Thumbnail"));
        final String extraData = c.getString(c.getColumnIndex("ExtraData"));
        return new TextureInfo(guid, Thumbnails.parse(thumbnail), extraData);
    }
}
