package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Consumer;

/**
 * Passes each SkuResult, with the bound SkuManager, to SkuManager.access$34400.
 */
final class SkuResultConsumer implements Consumer {
    private final SkuManager skuManager;

    private SkuResultConsumer(SkuManager skuManager) { this.skuManager = skuManager; }

    public static Consumer create(SkuManager skuManager) {
        return new SkuResultConsumer(skuManager);
    }

    @Override
    public void accept(Object item) {
        SkuManager.access$34400(this.skuManager, (SkuResult)item);
    }

}
