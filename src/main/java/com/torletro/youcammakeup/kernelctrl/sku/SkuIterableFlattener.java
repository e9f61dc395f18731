package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.Collections;

/**
 * Emits each chunk's result as one item, so toList() gathers the results of all chunks.
 */
final class SkuIterableFlattener implements Function {
    private static final SkuIterableFlattener INSTANCE = new SkuIterableFlattener();

    private SkuIterableFlattener() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return Collections.singletonList((SkuResult) o);
    }
}
