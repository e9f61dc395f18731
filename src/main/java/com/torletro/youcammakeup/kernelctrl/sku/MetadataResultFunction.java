/*
 * Final step of the metadata query: it takes the merged SKU metadata list, wraps it in a sync-info
 * builder, decides which cached SKUs count as changed, refreshes the guid and status caches for
 * the task, and returns the built SkuSyncInfo. Cancellation is checked once, before any cache is
 * touched, so a cancelled query leaves the caches as they were.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.pf.common.utility.Log;

import com.google.common.collect.Collections2;

import io.reactivex.functions.Function;

import java.util.List;

final class MetadataResultFunction implements Function {
    private final CancelChecker cancelChecker;
    private final NetworkTask task;

    private MetadataResultFunction(CancelChecker cancelChecker, NetworkTask task) {
        this.cancelChecker = cancelChecker;
        this.task = task;
    }

    public static Function create(CancelChecker cancelChecker, NetworkTask task) {
        return new MetadataResultFunction(cancelChecker, task);
    }

    @Override
    public Object apply(Object list) {
        List<SkuMetadata> skus = (List<SkuMetadata>) list;

        Log.info("SkuManager", "get sku metadata from server finish, begin update cache");
        SkuMetadataQuery.checkCancelled(cancelChecker);

        SkuSyncTask.SkuSyncInfoBuilder skuSyncResult =
                new SkuSyncTask.SkuSyncInfoBuilder(new TaskResultCollection.TaskResult(skus));

        Log.info("SkuManager", "check sku language and consultation status");
        // A language change or an expired consultation makes every cached entry stale, so the
        // whole cache is dropped and all SKUs are flagged as changed.
        if (SkuCache.isLanguageChanged() || SkuCache.isConsultationExpired()) {
            Log.info("SkuManager", "sku language changed or consultation expired, evict all sku cache");
            SkuCache.evictAll();
            skuSyncResult.markAllChanged();
        }

        Log.info("SkuManager", "check sku last modified");
        // A last-modified change only flags all SKUs as changed; unlike the check above, it does
        // not evict the cache.
        if (SkuCache.isLastModifiedChanged(task)) {
            skuSyncResult.markAllChanged();
        }

        Log.info("SkuManager", "start finding updated skus");
        // Updated guids are the cached guids missing from the fetched list; for example, cached
        // {A, B, C} and fetched {A, C} give {B}.
        skuSyncResult.setUpdatedGuids(Collections2.filter(
                SkuCache.getCachedGuids(),
                NotInCollectionPredicate.of(Collections2.transform(skus, SkuGuidFunction.getInstance()))
        ));
        Log.info("SkuManager", "finish finding updated skus");

        Log.info("SkuManager", "update sku guid cache");
        SkuCache.updateGuidCache(skus, task);

        Log.info("SkuManager", "update sku status cache");
        SkuCache.updateStatusCache(task);

        Log.info("SkuManager", "finish query sku metadata flow, return result");
        return skuSyncResult.build();
    }
}
