/*
 * Lets a cleanUp call be handed off as a plain Runnable. Nothing runs at create time, and each
 * later call to run repeats the same cleanUp with the captured manager and guid.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Runnable that calls SkuManager.cleanUp for the guid captured at creation.
 */
final class SkuCleanupRunnable implements Runnable {
    private final SkuManager skuManager;
    private final String guid;

    private SkuCleanupRunnable(SkuManager skuManager, String guid) {
        this.skuManager = skuManager;
        this.guid = guid;
    }

    public static Runnable create(SkuManager skuManager, String guid) {
        return new SkuCleanupRunnable(skuManager, guid);
    }

    @Override
    public void run() {
        this.skuManager.cleanUp(this.guid);
    }

}
