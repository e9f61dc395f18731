/*
 * Rx Function that turns each SkuResult into the value returned by install on the bound manager,
 * unlike the adapters that call static SkuManager helpers.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.renvivel.mcsdk.internal.McTaskHandle;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Captures the manager, task handle, forced flag, callback and result consumer once. Every
 * SkuResult it maps is handed to SkuManager.install with those same values.
 */
final class SkuParseFunction implements Function {
    private final SkuManager skuManager;
    private final McTaskHandle mcTaskHandle;
    private final boolean forced;
    private final SkuManager.SkuManagerCallback callback;
    private final Consumer resultConsumer;

    private SkuParseFunction(SkuManager skuManager, McTaskHandle mcTaskHandle, boolean forced, SkuManager.SkuManagerCallback callback, Consumer resultConsumer) {
        this.skuManager = skuManager;
        this.mcTaskHandle = mcTaskHandle;
        this.forced = forced;
        this.callback = callback;
        this.resultConsumer = resultConsumer;
    }

    public static Function create(SkuManager skuManager, McTaskHandle mcTaskHandle, boolean forced, SkuManager.SkuManagerCallback callback, Consumer resultConsumer) {
        return new SkuParseFunction(skuManager, mcTaskHandle, forced, callback, resultConsumer);
    }

    @Override
    public Object apply(Object item) {
        // Only the SkuResult varies per item. A non-SkuResult item throws ClassCastException
        // before install runs, and install's return value becomes the mapped item unchanged.
        return this.skuManager.install(this.mcTaskHandle, this.forced, this.callback, this.resultConsumer, (SkuResult) item);
    }

}
