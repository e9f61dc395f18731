package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.GetSkuTask;

import io.reactivex.functions.Function;

/**
 * Turns a metadata response into the query's result, checking each SKU's status as the task's
 * options say.
 */
final class SkuMetadataMapper implements Function {
    private final SkuQueryTask task;

    private SkuMetadataMapper(SkuQueryTask task) {
        this.task = task;
    }

    public static Function create(SkuQueryTask task) {
        return new SkuMetadataMapper(task);
    }

    @Override
    public Object apply(Object o) {
        return SkuQueryTask.checkMetadataStatus(task, (GetSkuTask.Response) o);
    }
}
