package com.torletro.youcammakeup.database.ymk.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * Reads the stored metadata of downloaded looks.
 */
public final class LookMetadataDao {
    private LookMetadataDao() {
    }

    /**
     * Null when the look has no stored metadata.
     */
    public static LookMetadata get(SQLiteDatabase db, String guid) {
        JSONObject metadata = DownloadedItemDao.getMetadataJson(db, guid).optJSONObject(DownloadedItemDao.KEY_METADATA);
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
