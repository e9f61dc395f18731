/*
 * Mapping step that combines the Runnable captured by create with each emitted List, delegating to
 * SkuManager.runThenReturn and emitting its return value. The same Runnable is reused for every
 * item.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the bound Runnable and each emitted List to SkuManager.runThenReturn.
 */
final class SkuListRunnableFunction implements Function {
    private final Runnable runnable;

    private SkuListRunnableFunction(Runnable runnable) { this.runnable = runnable; }

    public static Function create(Runnable runnable) {
        return new SkuListRunnableFunction(runnable);
    }

    @Override
    public Object apply(Object item) {
        return SkuManager.runThenReturn(this.runnable, (List)item);
    }

}
