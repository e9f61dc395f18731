package com.torletro.youcammakeup.database.ymk.makeupitem;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server metadata of downloaded looks, in the Metadata of their DownloadedItem row.
 */
public final class MakeupItemDao {
    private MakeupItemDao() {
    }

    /**
     * Stores the metadata of the look with this id, adding the look's row when there is none.
     */
    public static boolean update(SQLiteDatabase db, String id, MakeupItemMetadata metadata) {
        JSONObject stored = DownloadedItemDao.getMetadataJson(db, id);
        try {
            stored.put(DownloadedItemDao.KEY_METADATA, metadata.getJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return DownloadedItemDao.write(db, id, CategoryType.LOOKS, System.currentTimeMillis(), stored);
    }
}
