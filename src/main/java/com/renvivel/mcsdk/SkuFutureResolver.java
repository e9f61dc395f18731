package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

import java.util.concurrent.Future;

/**
 * Waits for a SKU download's future and gives its metadata; a failed download throws its error.
 */
final class SkuFutureResolver implements Function<Future<SkuMetadata>, SkuMetadata> {
    private static final SkuFutureResolver INSTANCE = new SkuFutureResolver();

    private SkuFutureResolver() {
    }

    static SkuFutureResolver create() {
        return INSTANCE;
    }

    @Override
    public SkuMetadata apply(Future<SkuMetadata> future) throws Exception {
        return future.get();
    }
}
