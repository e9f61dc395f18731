package com.torletro.youcammakeup.skuset.data;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.GuidsSkuSetResponse;
import com.torletro.youcammakeup.skuset.SkuSetUnit;
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuSetCacheRequest;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKU sets: the server's (queried by id) and the stored ones (the SKU set tables).
 */
public final class SkuSetRepository {
    private static final String TAG = "SkuSetRepository";

    private SkuSetRepository() {
    }

    /**
     * The ids of the SKU sets stored on the device.
     */
    public static Single<List<String>> getDownloadedSkuSetIds() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(
                SkuSetDao.queryAllAsMap(YmkDatabase.getReadableDatabase2()).keySet()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The server's SKU sets with the ids, 30 ids per request, one request after another. Ids the
     * server does not know are absent from the responses.
     */
    public static Observable<GuidsSkuSetResponse> querySkuSets(List<String> skuSetIds) {
        return Observable.fromIterable(Lists.partition(new ArrayList<>(skuSetIds), 30))
                .concatMap(ids -> new GetSkuSetCacheRequest(ids).query().toObservable());
    }

    /**
     * Makes the stored SKU sets the server's list: new and changed sets are stored, sets the server
     * no longer lists are deleted.
     */
    public static Completable syncSkuSets() {
        return SkuSetUnit.syncSkuSetList()
                .doOnComplete(() -> Log.info(TAG, "syncSkuSets done"));
    }

    /**
     * Deletes every stored SKU set.
     */
    public static void clear() {
        SkuSetUnit.evictAll();
    }
}
