package com.torletro.youcammakeup.kernelctrl.sku;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.sku.SkuCacheDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * The SKU metadata cache: every synced SKU's metadata in the SkuCache table (through SkuCacheDao),
 * plus the status, language and time of the last sync in the "SKU_CACHE" preferences.
 */
final class SkuCache {
    private static final String TAG = "SkuCache";
    private static final String KEY_STATUS = "KEY_SKU_CACHE_STATUS";
    private static final String KEY_LANGUAGE = "KEY_SKU_CACHE_LANGUAGE";
    private static final String KEY_UPDATED_TIME = "KEY_SKU_CACHE_UPDATED_TIME";
    /**
     * A cache not refreshed for this long is dropped and synced again from scratch.
     */
    private static final long VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(7);

    private SkuCache() {
    }

    private static SharedPreferences preferences() {
        return DatabaseSharedPreferences.getInstance("SKU_CACHE");
    }

    /**
     * True when the cache holds data of another language than the current one. An empty cache
     * (no language stored yet) has not changed.
     */
    static boolean isLanguageChanged() {
        String cached = preferences().getString(KEY_LANGUAGE, null);
        return cached != null && !cached.equals(currentLanguage());
    }

    /**
     * True when the cache was last refreshed more than VALIDITY_MILLIS ago.
     */
    static boolean isConsultationExpired() {
        long updated = preferences().getLong(KEY_UPDATED_TIME, 0L);
        return updated > 0L && System.currentTimeMillis() - updated > VALIDITY_MILLIS;
    }

    /**
     * True when the server's SKU status differs from the one of the last sync.
     */
    static boolean isLastModifiedChanged(NetworkTask task) {
        String cached = preferences().getString(KEY_STATUS, null);
        return cached == null || !cached.equals(statusOf(task));
    }

    /**
     * Drops every cached SKU and the stored sync state.
     */
    static void evictAll() {
        Log.info(TAG, "evictAll");
        SkuCacheDao.deleteAll(YmkDatabase.getWritableDatabase2());
        preferences().edit().clear().apply();
    }

    static Collection<String> getCachedGuids() {
        return SkuCacheDao.getAllIds(YmkDatabase.getReadableDatabase2());
    }

    /**
     * Stores the metadata of the query; the language of the data is recorded with it.
     */
    static void updateGuidCache(Collection<SkuMetadata> skus, NetworkTask task) {
        put(skus);
        preferences().edit().putString(KEY_LANGUAGE, currentLanguage()).apply();
    }

    static void updateStatusCache(NetworkTask task) {
        preferences().edit()
                .putString(KEY_STATUS, statusOf(task))
                .putLong(KEY_UPDATED_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Replaces the cached rows of these SKUs, all in one transaction.
     */
    static void put(final Collection<SkuMetadata> skus) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        SqlUtils.runInTransaction(db, new Runnable() {
            @Override
            public void run() {
                for (SkuMetadata metadata : skus) {
                    SkuCacheDao.deleteByExtId(db, metadata.getGuid());
                    SkuCacheDao.getOrInsert(db, metadata.getGuid(), metadata);
                }
            }
        });
    }

    static SkuMetadata get(String guid) {
        return SkuCacheDao.getByExtId(YmkDatabase.getReadableDatabase2(), guid);
    }

    static Collection<SkuMetadata> getAll() {
        return SkuCacheDao.getAll(YmkDatabase.getReadableDatabase2());
    }

    /**
     * The SKUs of one type valid now (or at any date when the date range is overridden), without
     * those marked deleted.
     */
    static Collection<SkuMetadata> getByType(String type) {
        return SkuCacheDao.getSkusByType(YmkDatabase.getReadableDatabase2(), type, System.currentTimeMillis(), false);
    }

    static void remove(String guid) {
        SkuCacheDao.deleteByExtId(YmkDatabase.getWritableDatabase2(), guid);
    }

    private static String currentLanguage() {
        return String.valueOf(SettingHelper.getLocaleCode());
    }

    /**
     * The SKU status list the task carries, as the server sent it.
     */
    private static String statusOf(NetworkTask task) {
        Object status = task;
        if (status instanceof GetStatusResponse) {
            return String.valueOf(((GetStatusResponse) status).getSkuStatusArray());
        }
        return String.valueOf(status);
    }
}
