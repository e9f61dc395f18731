/*
 * Builds the RxJava pipelines that query SKU trees and metadata. querySkuMetadata fetches the tree
 * items of every branch in order, splits them into chunks, and fetches metadata for each chunk
 * through one of two requests. It then flattens all chunks into one list and passes it to
 * MetadataResultFunction to update the caches. Each stage checks the shared CancelChecker, and
 * every fallback lets CancellationException through, so a cancelled query fails while other
 * request failures only produce empty parts.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheBuilder;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;

final class SkuMetadataQuery {
    /**
     * Shared checker for querySkuTree, which has no caller-supplied cancellation.
     */
    private static final CancelChecker noCancel = new NeverCancelled();

    static Single<SkuSyncTask.SkuSyncInfo> querySkuMetadata(
            final NetworkTask task, List<String> branchesIds, String brandId,
            Collection<String> secretIds, NetworkTaskManager.TaskPriority priority,
            final CancelChecker cancelChecker, boolean fromServer) {
        // concatMap keeps chunk requests sequential and in tree order; concatMapIterable with
        // identity flattens each chunk's metadata into single SKUs before toList gathers them.
        return querySkuTreeItems(task, branchesIds, brandId, secretIds, priority, cancelChecker)
                .flattenAsObservable(PartitionFunction.create(cancelChecker))
                .concatMap(SourceChooserFunction.create(fromServer, priority, cancelChecker))
                .concatMapIterable(Functions.identity())
                .toList()
                .map(MetadataResultFunction.create(cancelChecker, task));
    }

    private static Single<List<TaskResultCollection.SkuTreeResponse.SkuTreeItem>> querySkuTreeItems(
            final NetworkTask task, List<String> branchesIds, String brandId, Collection<String> secretIds,
            NetworkTaskManager.TaskPriority priority, final CancelChecker cancelChecker) {
        // Each branch id becomes one tree request, and the item lists are flattened in branch
        // order into a single list; an empty branchesIds gives an empty list.
        return Observable.fromIterable(branchesIds)
                .concatMap(QuerySkuTreeFunction.create(task, brandId, secretIds, priority, cancelChecker))
                .concatMapIterable(Functions.identity())
                .toList();
    }

    static Single<Collection<String>> querySkuTree(
            String brandId, Collection<String> secretIds, NetworkTaskManager.TaskPriority priority) {
        // Uses the cached status task from the JSON cache provider and takes the tree types from
        // SkuManager instead of from the caller.
        NetworkTask task = (NetworkTask) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCached();
        return querySkuTreeItems(task, SkuManager.getSkuTreeTypes(),
                brandId, secretIds, priority, noCancel)
                .map(GuidListFunction.getInstance());
    }

    static void checkCancelled(CancelChecker checker) {
        // Turns the cancel flag into an exception thrown inside an operator, so RxJava routes it
        // down the error path, where the fallbacks rethrow it.
        if (checker.isCancelled()) {
            Log.info("SkuManager", "Cancel reuqest generic sku");
            throw new CancellationException();
        }
    }

    static void rethrowIfCancelled(Throwable e_) {
        if (e_ instanceof CancellationException) {
            // Throwing inside an onErrorReturn function makes the stream fail with that error
            // instead of emitting the fallback value.
            throw SneakyThrow.propagate(e_);
        }
    }

    static Single<TaskResultCollection.SkuTreeResponse> querySkuTreeByType(
            NetworkTask task, String treeType, String brandId, Collection<String> secretIds,
            NetworkTaskManager.TaskPriority priority) {
        Log.info("SkuManager", "querySkuTreeByType " +
                "type=" + treeType + ", " +
                "brandId=" + brandId + ", " +
                "secretIds=" + secretIds + ", " +
                "priority=" + priority);
        return new NetworkCacheBuilder.QuerySkuTreeRequest(task, treeType, brandId, secretIds)
                .priority(priority)
                .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build();
    }

    /**
     * Fetches metadata for one chunk through MetadataByGuidsRequest and is used when fromServer is
     * false; any error except cancellation gives an empty collection, so the chunk is dropped
     * instead of failing the query.
     */
    static Single<Collection<SkuMetadata>> fetchMetadata(
            Collection<TaskResultCollection.SkuTreeResponse.SkuTreeItem> guids,
            NetworkTaskManager.TaskPriority priority, CancelChecker cancelChecker) {
        Log.info("SkuManager", "begin query sku " + guids + " metadata from server with priority " + priority);
        return new NetworkCacheBuilder.MetadataByGuidsRequest(guids)
                .priority(priority)
                .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .map(MetadataByGuidsFunction.create(cancelChecker))
                .onErrorReturn(EmptyMetadataByGuidsFallback.getInstance());
    }

    /**
     * Same flow as fetchMetadata but through MetadataRequest, with its own mapper and fallback;
     * SourceChooserFunction picks it when fromServer is true.
     */
    static Single<Collection<SkuMetadata>> fetchMetadataGroup(
            Collection<TaskResultCollection.SkuTreeResponse.SkuTreeItem> guids,
            NetworkTaskManager.TaskPriority priority, CancelChecker cancelChecker) {
        Log.info("SkuManager", "begin query sku " + guids + " metadata from server with priority " + priority);
        return new NetworkCacheBuilder.MetadataRequest(guids)
                .priority(priority)
                .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .map(MetadataFunction.create(cancelChecker))
                .onErrorReturn(EmptyMetadataFallback.getInstance());
    }
}
