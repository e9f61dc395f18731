package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Asked by long SKU chains between their steps; a true answer ends the chain with a
 * CancellationException.
 */
interface CancelChecker {
    boolean isCancelled();
}
