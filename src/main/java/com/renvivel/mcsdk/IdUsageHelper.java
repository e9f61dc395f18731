package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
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
     * Forgets a downloaded look: its usage record, its downloaded-item record and its folder.
     */
    static void removeUsage(String guid) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        IdUsageDao.Entry entry = IdUsageDao.get(db, guid);
        IdUsageDao.delete(db, guid);
        DownloadedItems.delete(guid);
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
     * Deletes every record of the type with its folder (and, for looks, the downloaded-item
     * record), on the io scheduler.
     */
    static Completable clearUsage(final IdUsageDao.Type type) {
        return Completable.fromAction(() -> {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
            final List<IdUsageDao.Entry> entries = IdUsageDao.query(db, type);
            Log.info(TAG, "clearUsage type=" + type + ", size=" + entries.size());
            SqlUtils.runInTransaction(db, () -> {
                for (IdUsageDao.Entry entry : entries) {
                    if (type == IdUsageDao.Type.LOOK) {
                        DownloadedItems.delete(entry.getId());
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

    private static void deleteFolder(IdUsageDao.Entry entry) {
        if (!TextUtils.isEmpty(entry.getFolderPath())) {
            FileUtils.delete(new File(entry.getFolderPath()));
        }
    }
}
