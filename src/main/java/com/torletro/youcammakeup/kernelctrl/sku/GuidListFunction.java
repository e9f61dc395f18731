/*
 * Maps the flat list of SKU tree items to their guid strings through TreeItemGuidFunction; Guava's
 * Collections2.transform returns a live view, so each guid is computed on access rather than
 * copied up front.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.google.common.collect.Collections2;

import io.reactivex.functions.Function;

import java.util.List;

final class  GuidListFunction implements Function {

    private static final GuidListFunction INSTANCE = new GuidListFunction();

    private GuidListFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        List<TaskResultCollection.SkuTreeResponse.SkuTreeItem> items =
                (List<TaskResultCollection.SkuTreeResponse.SkuTreeItem>) o;
        return Collections2.transform(items, TreeItemGuidFunction.getInstance());
    }
}
