/*
 * Success mapper for the metadata-by-guids request: it logs, throws CancellationException if the
 * checker reports cancellation, and otherwise unwraps the TaskResult into its metadata collection.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

final class MetadataByGuidsFunction implements Function {

    private final CancelChecker cancelChecker;

    private MetadataByGuidsFunction(CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    public static Function create(CancelChecker cancelChecker) {
        return new MetadataByGuidsFunction(cancelChecker);
    }

    @Override
    public Object apply(Object o) {
        Log.info("SkuManager", "get querySkuMetadataByGuids by guid from server success");
        // A throw here reaches EmptyMetadataByGuidsFallback, which rethrows it instead of
        // returning an empty list.
        SkuMetadataQuery.checkCancelled(cancelChecker);
        TaskResultCollection.TaskResult result = (TaskResultCollection.TaskResult) o;
        return result.getMetadata();
    }
}
