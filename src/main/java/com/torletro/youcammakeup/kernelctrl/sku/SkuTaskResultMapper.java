package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

/**
 * Applies a query's sync directives (reset, retired SKUs) and passes its response on.
 */
final class SkuTaskResultMapper implements Function {
    private static final SkuTaskResultMapper INSTANCE = new SkuTaskResultMapper();

    private SkuTaskResultMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return SkuQueryTask.handleSyncInfo((SkuSyncInfo) o);
    }
}
