/*
 * Success mapper for one SKU tree request: it logs, throws CancellationException if the query was
 * cancelled, and returns the response's item list, which the tree query flattens across branches.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

final class SkuTreeResponseFunction implements Function {
    private final CancelChecker cancelChecker;

    private SkuTreeResponseFunction(CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    public static Function create(CancelChecker cancelChecker) {
        return new SkuTreeResponseFunction(cancelChecker);
    }

    @Override
    public Object apply(Object o) {
        Log.info("SkuManager", " get sku tree returned with response");
        TaskResultCollection.SkuTreeResponse response = (TaskResultCollection.SkuTreeResponse) o;
        // EmptyTreeFallback rethrows this exception, so cancellation never turns into an empty
        // tree.
        SkuMetadataQuery.checkCancelled(cancelChecker);
        return response.getItems();
    }
}
