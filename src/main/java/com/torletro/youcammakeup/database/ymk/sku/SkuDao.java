package com.torletro.youcammakeup.database.ymk.sku;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SKUs installed on the device: one DownloadedItem row of type SKUS per SKU, holding the
 * metadata the SKU was installed with. (The SkuCache table, by contrast, caches the metadata of
 * every SKU the server listed.)
 */
public final class SkuDao {
    private static final String TAG = "SkuDao";
    private static final String KEY_DELETED = "deleted";

    private SkuDao() {
    }

    /**
     * The metadata the SKU was installed with, or null when it is not installed.
     */
    public static SkuMetadata get(SQLiteDatabase db, String guid) {
        return toMetadata(guid, DownloadedItemDao.getMetadataJson(db, guid));
    }

    public static List<SkuMetadata> getAll(SQLiteDatabase db) {
        ImmutableList.Builder<SkuMetadata> skus = ImmutableList.builder();
        for (String guid : DownloadedItemDao.getGuids(db, CategoryType.SKUS)) {
            SkuMetadata metadata = get(db, guid);
            if (metadata != null) {
                skus.add(metadata);
            }
        }
        return skus.build();
    }

    /**
     * Records the SKU as installed with this metadata, replacing an earlier record.
     */
    public static boolean insert(SQLiteDatabase db, String guid, SkuMetadata metadata) {
        JSONObject stored = DownloadedItemDao.getMetadataJson(db, guid);
        try {
            stored.put(DownloadedItemDao.KEY_METADATA, metadata.getJson());
            stored.put(KEY_DELETED, metadata.isDeleted());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return DownloadedItemDao.write(db, guid, CategoryType.SKUS, System.currentTimeMillis(), stored);
    }

    public static int delete(SQLiteDatabase db, String guid) {
        return DownloadedItemDao.delete(db, guid);
    }

    /**
     * True when every one of the SKUs is installed.
     */
    public static boolean containsAll(SQLiteDatabase db, Collection<String> guids) {
        Set<String> installed = new HashSet<>(DownloadedItemDao.getGuids(db, CategoryType.SKUS));
        for (String guid : guids) {
            if (!installed.contains(guid) || get(db, guid) == null) {
                return false;
            }
        }
        return true;
    }

    private static SkuMetadata toMetadata(String guid, JSONObject stored) {
        JSONObject json = stored.optJSONObject(DownloadedItemDao.KEY_METADATA);
        if (json == null) {
            return null;
        }
        try {
            return new SkuMetadata(json, stored.optBoolean(KEY_DELETED, false));
        } catch (Throwable t) {
            Log.d(TAG, "get guid=" + guid, t);
            return null;
        }
    }
}
