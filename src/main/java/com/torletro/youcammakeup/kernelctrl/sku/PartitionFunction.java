/*
 * Checks for cancellation, then splits the collected tree items into consecutive sublist views;
 * for example, 65 items give sublists of 30, 30 and 5, with only the last one shorter.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.google.common.collect.Lists;

import io.reactivex.functions.Function;

import java.util.List;

final class PartitionFunction implements Function {

    private final CancelChecker cancelChecker;

    private PartitionFunction(CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    public static Function create(CancelChecker cancelChecker) {
        return new PartitionFunction(cancelChecker);
    }

    @Override
    public Object apply(Object o) {
        SkuMetadataQuery.checkCancelled(cancelChecker);

        // Metadata is queried in chunks of 30 tree items.
        return Lists.partition((List<TaskResultCollection.SkuTreeResponse.SkuTreeItem>) o, 30);
    }
}
