/*
 * Mapping step whose output for each SkuResult is whatever handleResult on the manager fixed by
 * create returns. Items of other types fail the cast before the call.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

/**
 * Passes each SkuResult, with the bound SkuManager, to SkuManager.handleResult.
 */
final class SkuResultHandler implements Function {
    private final SkuManager skuManager;

    private SkuResultHandler(SkuManager skuManager) {this.skuManager = skuManager;}

    public static Function create(SkuManager skuManager) {
        return new SkuResultHandler(skuManager);
    }

    @Override
    public Object apply(Object item) {
        return this.skuManager.handleResult((SkuResult) item);
    }

}
