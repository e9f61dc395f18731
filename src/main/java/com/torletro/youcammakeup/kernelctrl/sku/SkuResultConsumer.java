/*
 * Side-effect Consumer that reports each emitted SkuResult to onSkuResult on the manager bound at
 * creation. A non-SkuResult item fails the cast before the call.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Consumer;

/**
 * Passes each SkuResult, with the bound SkuManager, to SkuManager.onSkuResult.
 */
final class SkuResultConsumer implements Consumer {
    private final SkuManager skuManager;

    private SkuResultConsumer(SkuManager skuManager) { this.skuManager = skuManager; }

    public static Consumer create(SkuManager skuManager) {
        return new SkuResultConsumer(skuManager);
    }

    @Override
    public void accept(Object item) {
        this.skuManager.onSkuResult((SkuResult) item);
    }

}
