package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.Collection;

/**
 * Rx Function that passes each emitted Collection, with the bound SkuManager, to
 * SkuManager.filterNotReady; any other item type fails the cast.
 */
final class SkuCollectionMapper implements Function {
    private final SkuManager skuManager;

    private SkuCollectionMapper(SkuManager skuManager) { this.skuManager = skuManager; }

    public static Function create(SkuManager skuManager) {
        return new SkuCollectionMapper(skuManager);
    }

    @Override
    public Object apply(Object item) {
        return this.skuManager.filterNotReady((Collection) item);
    }

}
