/*
 * Reduces a list of per-chunk SkuResult values to one SkuResult, handing out a single shared
 * stateless INSTANCE typed as a plain Function.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Merges the chunk results into one: the first failure wins, otherwise the SKUs of all chunks in
 * chunk order.
 */
final class SkuListCollector implements Function {
    private static final SkuListCollector INSTANCE = new SkuListCollector();

    private SkuListCollector() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Object o) {
        List<SkuResult<Collection<SkuMetadata>>> results = (List<SkuResult<Collection<SkuMetadata>>>) o;
        List<SkuMetadata> all = new ArrayList<>();
        for (SkuResult<Collection<SkuMetadata>> result : results) {
            // A failed chunk is returned as is, so its error reaches the caller and the SKUs of
            // all chunks are dropped; e.g. [ok(2 SKUs), failed, ok(3 SKUs)] gives that failure.
            if (!result.isSuccess()) {
                return result;
            }
            // A successful chunk with a null value adds nothing.
            if (result.getValue() != null) {
                all.addAll(result.getValue());
            }
        }
        // An empty list of results gives a success holding an empty list.
        return new SkuResult<Collection<SkuMetadata>>(all);
    }
}
