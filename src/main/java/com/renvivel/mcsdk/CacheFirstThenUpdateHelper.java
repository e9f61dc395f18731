package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.cachestrategy.CacheStrategyForCacheFirstThenUpdateDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.skuset.SkuSetUnit;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.google.gson.Gson;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CACHE_FIRST_THEN_UPDATE strategy: the cached SKU or SKU set is used now; a newer server
 * version is downloaded in the background, recorded in the CacheStrategyForCacheFirstThenUpdate
 * table, and put in place at the next SDK init (SkuCacheUpdater).
 */
final class CacheFirstThenUpdateHelper {
    private static final String TAG = "CacheFirstThenUpdate";
    private static final Gson GSON = new Gson();

    private CacheFirstThenUpdateHelper() {
    }

    /**
     * Asks the server for the SKU's metadata; when it is newer than the downloaded one, downloads
     * it beside the SKU in use and records it as DOWNLOADED. Gives the metadata that will be in
     * use after the next init.
     */
    static Single<SkuMetadata> downloadThenUpdateOnNextSdkInit(final SkuMetadata downloaded, final DownloadSession session) {
        final String guid = downloaded.getGuid();
        return ApplyEffectUtility.fetchSkuMetadata(guid)
                .flatMap(latest -> {
                    if (latest.getLastModified() <= downloaded.getLastModified()) {
                        Log.debug(TAG, "SKU is up-to-date. guid=" + guid);
                        CacheStrategyForCacheFirstThenUpdateDao.delete(guid);
                        return Single.just(downloaded);
                    }
                    Log.debug(TAG, "Downloading newer SKU. guid=" + guid);
                    CacheStrategyForCacheFirstThenUpdateDao.insert(new CacheStrategyForCacheFirstThenUpdateDao.Record(guid,
                            CacheStrategyForCacheFirstThenUpdateDao.Type.SKU, latest.getJson().toString(),
                            CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADING));
                    return SkuManager.getInstance().downloadForUpdate(latest, session)
                            .doOnSuccess(metadata -> CacheStrategyForCacheFirstThenUpdateDao.updateState(guid,
                                    CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADED))
                            .doOnError(e -> CacheStrategyForCacheFirstThenUpdateDao.delete(guid));
                });
    }

    /**
     * Asks the server for the cached SKU sets; each one the server has a newer version of is
     * recorded (as the server's JSON) for the next init.
     */
    static Completable queryForCacheFirstThenUpdate(List<SkuSet> cachedSkuSets) {
        final Map<String, Long> localDates = new HashMap<>();
        final List<String> ids = new ArrayList<>();
        for (SkuSet skuSet : cachedSkuSets) {
            localDates.put(skuSet.getGuid(), skuSet.getLastModified());
            ids.add(skuSet.getGuid());
        }
        if (ids.isEmpty()) {
            return Completable.complete();
        }
        return SkuSetUnit.querySkuSets(ids)
                .concatMapIterable(SkuSetListResponse::getSkuSets)
                .filter(skuSet -> {
                    Long local = localDates.get(skuSet.skuSetId);
                    return local != null && skuSet.lastModified > local;
                })
                .doOnNext(skuSet -> {
                    Log.debug(TAG, "Newer SKU set recorded. id=" + skuSet.skuSetId);
                    CacheStrategyForCacheFirstThenUpdateDao.insert(new CacheStrategyForCacheFirstThenUpdateDao.Record(skuSet.skuSetId,
                            CacheStrategyForCacheFirstThenUpdateDao.Type.SKU_SET, GSON.toJson(skuSet),
                            CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADED));
                })
                .ignoreElements();
    }

    static Gson gson() {
        return GSON;
    }
}
