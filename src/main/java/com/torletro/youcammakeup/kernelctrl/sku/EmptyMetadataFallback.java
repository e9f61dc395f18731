/*
 * Error fallback for the grouped metadata request: a CancellationException is rethrown, while any
 * other error is logged and replaced by an empty list, so that chunk adds no SKUs.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

import java.util.Collections;

final class EmptyMetadataFallback implements Function {
    private static final EmptyMetadataFallback INSTANCE = new EmptyMetadataFallback();

    private EmptyMetadataFallback() {

    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        Throwable e_ = (Throwable) o;
        SkuMetadataQuery.rethrowIfCancelled(e_);
        Log.info("SkuManager", "get sku metadata failed, return empty collection");
        return Collections.emptyList();
    }
}
