package com.torletro.youcammakeup.database.ymk.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * Reads the stored metadata of downloaded looks.
 */
public final class LookMetadataDao {
    private LookMetadataDao() {
    }

    /**
     * The stored metadata, else the one the last server sync kept for the look (not downloaded
     * yet); null when there is neither.
     */
    public static LookMetadata get(SQLiteDatabase db, String guid) {
        JSONObject metadata = DownloadedItemDao.getMetadataJson(db, guid).optJSONObject(DownloadedItemDao.KEY_METADATA);
        if (metadata == null) {
            metadata = LookMetadataQuery.getCachedJson(guid);
        }
        if (metadata == null) {
            return null;
        }
        try {
            return new LookMetadata(metadata);
        } catch (Exception e) {
            Log.d("LookMetadataDao", "get guid=" + guid, e);
            return null;
        }
    }
}
