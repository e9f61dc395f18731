/*
 * Per-chunk step of the metadata query that picks the request for a chunk of tree items:
 * fetchMetadataGroup when fromServer is true, fetchMetadata otherwise. Both get the same priority
 * and cancel checker and fall back to an empty collection on errors other than cancellation. The
 * Single becomes an Observable so concatMap can run the chunks one after another.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

import java.util.List;

final class SourceChooserFunction implements Function {

    private final NetworkTaskManager.TaskPriority priority;
    private final CancelChecker cancelChecker;
    private final boolean fromServer;

    private SourceChooserFunction(boolean fromServer, NetworkTaskManager.TaskPriority priority,
                                  CancelChecker cancelChecker) {
        this.fromServer = fromServer;
        this.priority = priority;
        this.cancelChecker = cancelChecker;
    }

    public static Function create(boolean fromServer, NetworkTaskManager.TaskPriority priority,
                                  CancelChecker cancelChecker) {
        return new SourceChooserFunction(fromServer, priority, cancelChecker);
    }

    @Override
    public Object apply(Object o) {
        List<TaskResultCollection.SkuTreeResponse.SkuTreeItem> items =
                (List<TaskResultCollection.SkuTreeResponse.SkuTreeItem>) o;
        // fromServer is fixed at creation, so every chunk of one query uses the same kind of
        // request.
        if (fromServer) {
            return SkuMetadataQuery.fetchMetadataGroup(items, priority, cancelChecker).toObservable();
        } else {
            return SkuMetadataQuery.fetchMetadata(items, priority, cancelChecker).toObservable();
        }
    }
}
