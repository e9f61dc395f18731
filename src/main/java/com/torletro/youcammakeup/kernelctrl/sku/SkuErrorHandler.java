package com.torletro.youcammakeup.kernelctrl.sku;

import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

/**
 * onErrorReturn handler of a metadata query: the error becomes a failed SkuResult, so callers
 * receive a result instead of an error signal.
 */
final class SkuErrorHandler implements Function {
    private static final SkuErrorHandler INSTANCE = new SkuErrorHandler();

    private SkuErrorHandler() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        Throwable e = (Throwable) o;
        Log.d("SkuManager", "query sku metadata failed", e);
        return new SkuResult<>(e);
    }
}
