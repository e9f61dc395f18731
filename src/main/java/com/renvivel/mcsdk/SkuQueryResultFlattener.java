/*
 * Turns a SKU query result into an iterable of its SKUs for an Rx chain. A failed result rethrows
 * its error, and a successful result with no value yields an empty list instead of null.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuResult;
import com.torletro.uma.internal.SneakyThrow;

import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.Collections;

/**
 * The SKUs of a successful query result; a failed result throws its error.
 */
final class SkuQueryResultFlattener implements Function<SkuResult<Collection<SkuMetadata>>, Iterable<SkuMetadata>> {
    private static final SkuQueryResultFlattener INSTANCE = new SkuQueryResultFlattener();

    private SkuQueryResultFlattener() {
    }

    static SkuQueryResultFlattener create() {
        return INSTANCE;
    }

    @Override
    public Iterable<SkuMetadata> apply(SkuResult<Collection<SkuMetadata>> result) {
        if (!result.isSuccess()) {
            throw SneakyThrow.propagate(result.getError());
        }
        // RxJava 2 rejects null from a mapping function, so a null value becomes an empty list,
        // which yields no SKUs.
        return result.getValue() != null ? result.getValue() : Collections.<SkuMetadata>emptyList();
    }
}
