/*
 * Adapts the manager's onInitialized hook to an Rx Action. create only binds the manager, and the
 * hook runs each time the Action is invoked.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Action;

/**
 * Completion Action that calls SkuManager.onInitialized on the bound manager.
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
        this.skuManager.onInitialized();
    }

}
