/*
 * CancelChecker that never reports cancellation, for queries that cannot be cancelled.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

final class NeverCancelled implements CancelChecker {

    @Override
    public boolean isCancelled() {
        return false;
    }
}
