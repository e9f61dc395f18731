/*
 * Map step over SkuResult items: each is passed to transformResult on the manager captured by
 * create, and that return value replaces the item. Non-SkuResult items throw ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

/**
 * Passes each SkuResult, with the bound SkuManager, to SkuManager.transformResult.
 */
final class SkuResultTransformer implements Function {
    private final SkuManager skuManager;

    private SkuResultTransformer(SkuManager skuManager) {this.skuManager = skuManager;}

    public static Function create(SkuManager skuManager) {
        return new SkuResultTransformer(skuManager);
    }

    @Override
    public Object apply(Object item) {
        return this.skuManager.transformResult((SkuResult) item);
    }

}
