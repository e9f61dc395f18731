/*
 * Per-branch step of the tree query: for each tree type id emitted upstream, it issues one SKU
 * tree request with the captured task, brand id, secret ids and priority. It maps the response to
 * its item list and replaces any failure other than cancellation with an empty list. The captured
 * fields stay fixed for the whole query; only the tree type changes per call.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

import java.util.Collection;

final class QuerySkuTreeFunction implements Function {

    private final NetworkTask task;
    private final String brandId;
    private final Collection secretIds;
    private final NetworkTaskManager.TaskPriority priority;
    private final CancelChecker cancelChecker;

    private QuerySkuTreeFunction(NetworkTask task, String brandId,
                                 Collection secretIds, NetworkTaskManager.TaskPriority priority,
                                 CancelChecker cancelChecker) {
        this.task = task;
        this.brandId = brandId;
        this.secretIds = secretIds;
        this.priority = priority;
        this.cancelChecker = cancelChecker;
    }

    public static Function create(NetworkTask task, String brandId,
                                  Collection secretIds, NetworkTaskManager.TaskPriority priority,
                                  CancelChecker cancelChecker) {
        return new QuerySkuTreeFunction(task, brandId, secretIds, priority, cancelChecker);
    }

    @Override
    public Object apply(Object branchId) {
        // Converted to an Observable because the caller uses concatMap, which runs one tree
        // request at a time in branch order.
        return SkuMetadataQuery.querySkuTreeByType(
                task, (String) branchId,
                brandId, secretIds, priority)
                .toObservable()
                .map(SkuTreeResponseFunction.create(cancelChecker))
                .onErrorReturn(EmptyTreeFallback.getInstance());
    }
}
