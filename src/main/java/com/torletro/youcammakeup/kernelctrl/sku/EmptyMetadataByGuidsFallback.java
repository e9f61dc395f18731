/*
 * Error fallback for the metadata-by-guids request that turns any failure except cancellation into
 * an empty list, so one failed chunk does not fail the whole query.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

import java.util.Collections;

final class EmptyMetadataByGuidsFallback implements Function {
    private static final EmptyMetadataByGuidsFallback INSTANCE = new EmptyMetadataByGuidsFallback();

    private EmptyMetadataByGuidsFallback() {

    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        Throwable e_ = (Throwable) o;
        // Cancellation escapes here; only other errors are swallowed.
        SkuMetadataQuery.rethrowIfCancelled(e_);
        Log.info("SkuManager", "get sku querySkuMetadataByGuids failed, return empty collection");
        return Collections.emptyList();
    }
}
