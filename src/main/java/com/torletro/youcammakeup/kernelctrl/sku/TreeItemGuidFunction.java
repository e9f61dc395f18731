/*
 * Guava function that turns a SKU tree item into its guid string by wrapping it with
 * GuidHolder.of; GuidListFunction applies it to each tree item.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;

import com.google.common.base.Function;
import com.pf.common.guid.GuidHolder;

final class TreeItemGuidFunction implements Function {
    private static final TreeItemGuidFunction INSTANCE = new TreeItemGuidFunction();

    private TreeItemGuidFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return GuidHolder.of((TaskResultCollection.SkuTreeResponse.SkuTreeItem) o).getGuid();
    }
}
