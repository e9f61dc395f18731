package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.pf.common.utility.Log;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the downloaded looks and SKUs within the cache size set by
 * {@link MakeupLib#setMaxCacheSize(int)}: when their folders add up to more, the least recently
 * used ones are removed until the rest fits. Run when the SDK is released.
 */
final class CacheCleaner {

    private static final String TAG = "CacheCleaner";
    private static final long BYTES_PER_MB = 1024L * 1024L;

    private CacheCleaner() {
    }

    static Completable cleanUp(int maxCacheSizeInMb) {
        return Completable.fromAction(() -> evict(maxCacheSizeInMb * BYTES_PER_MB));
    }

    private static void evict(long maxBytes) {
        List<IdUsageDao.Entry> entries = new ArrayList<>(IdUsageDao.getAll(YmkDatabase.getWritableDatabase2()));
        long total = 0;
        for (IdUsageDao.Entry entry : entries) {
            total += Math.max(0, entry.getFolderSize());
        }
        Log.i(TAG, "cleanUp start. entries=" + entries.size() + ", totalBytes=" + total + ", maxBytes=" + maxBytes);
        if (total <= maxBytes) {
            return;
        }

        Collections.sort(entries, new Comparator<IdUsageDao.Entry>() {
            @Override
            public int compare(IdUsageDao.Entry first, IdUsageDao.Entry second) {
                return Long.compare(first.getTimestamp(), second.getTimestamp());
            }
        });
        for (IdUsageDao.Entry entry : entries) {
            if (total <= maxBytes) {
                break;
            }
            try {
                remove(entry);
                total -= Math.max(0, entry.getFolderSize());
                Log.i(TAG, "removed " + entry);
            } catch (Throwable t) {
                // One item that can't be removed does not stop the others.
                Log.w(TAG, "remove failed. " + entry, t);
            }
        }
        Log.i(TAG, "cleanUp end. totalBytes=" + total);
    }

    private static void remove(@NonNull IdUsageDao.Entry entry) {
        if (entry.getType() == IdUsageDao.Type.LOOK) {
            IdUsageHelper.removeUsage(entry.getId());
        } else {
            IdUsageHelper.removeSku(entry.getId());
        }
    }
}
