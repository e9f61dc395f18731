package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * The id usage records (IdUsage table: a downloaded look or SKU, its folder and size) and the
 * downloaded data they stand for.
 */
final class IdUsageHelper {
    private static final String TAG = "IdUsageHelper";

    private IdUsageHelper() {
    }

    /**
     * Forgets a downloaded look: its usage record, its stored data (see deleteLook) and its folder.
     */
    static void removeUsage(String guid) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        IdUsageDao.Entry entry = IdUsageDao.get(db, guid);
        IdUsageDao.delete(db, guid);
        deleteLook(db, guid);
        if (entry != null) {
            deleteFolder(entry);
        }
    }

    /**
     * Drops the usage record of a SKU; the SKU's data is deleted by SkuManager.deleteSku.
     */
    static void removeSku(String skuGuid) {
        IdUsageDao.delete(YmkDatabase.getWritableDatabase2(), skuGuid);
    }

    /**
     * Deletes every record of the type with its folder (and, for looks, their stored data), on
     * the io scheduler.
     */
    static Completable clearUsage(final IdUsageDao.Type type) {
        return Completable.fromAction(() -> {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
            final List<IdUsageDao.Entry> entries = IdUsageDao.query(db, type);
            Log.info(TAG, "clearUsage type=" + type + ", size=" + entries.size());
            SqlUtils.runInTransaction(db, () -> {
                for (IdUsageDao.Entry entry : entries) {
                    if (type == IdUsageDao.Type.LOOK) {
                        deleteLook(db, entry.getId());
                    }
                }
                IdUsageDao.deleteByType(db, type);
            });
            for (IdUsageDao.Entry entry : entries) {
                deleteFolder(entry);
            }
        }).subscribeOn(Schedulers.io());
    }

    static Completable clearByType(IdUsageDao.Type type) {
        return clearUsage(type);
    }

    /**
     * A look's downloaded-item record, its template rows and the metadata kept of it, so nothing
     * finds it downloaded any more.
     */
    private static void deleteLook(SQLiteDatabase db, String guid) {
        DownloadedItems.delete(guid);
        TemplateUtils.deleteLook(db, guid);
        LookMetadataQuery.forget(guid);
    }

    private static void deleteFolder(IdUsageDao.Entry entry) {
        if (!TextUtils.isEmpty(entry.getFolderPath())) {
            FileUtils.delete(new File(entry.getFolderPath()));
        }
    }
}
