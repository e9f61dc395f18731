package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Action;

/**
 * Completion Action that calls SkuManager.access$35200 with the bound manager.
 */
final class SkuCompleteAction implements Action {
    private final SkuManager skuManager;

    private SkuCompleteAction(SkuManager skuManager) {
        this.skuManager = skuManager;
    }

    public static Action create(SkuManager skuManager) {
        return new SkuCompleteAction(skuManager);
    }

    @Override
    public void run() {
        SkuManager.access$35200(this.skuManager);
    }

}
