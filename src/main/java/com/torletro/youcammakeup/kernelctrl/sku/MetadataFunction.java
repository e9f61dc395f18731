/*
 * Success mapper for the grouped metadata request: it logs, throws CancellationException when the
 * checker reports cancellation, and otherwise returns the TaskResult's metadata as one chunk of
 * the result.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

final class MetadataFunction implements Function {

    private final CancelChecker cancelChecker;

    private MetadataFunction(CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    public static Function create(CancelChecker cancelChecker) {
        return new MetadataFunction(cancelChecker);
    }

    @Override
    public Object apply(Object o) {
        Log.info("SkuManager", "get skumetadata from server success");
        // A throw here is rethrown by EmptyMetadataFallback rather than swallowed.
        SkuMetadataQuery.checkCancelled(cancelChecker);
        TaskResultCollection.TaskResult result = (TaskResultCollection.TaskResult) o;
        return result.getMetadata();
    }
}
