/*
 * Error fallback for a single SKU tree request: cancellation is rethrown, and any other error is
 * logged with its stack at debug level and yields an empty item list for that tree type.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

import java.util.Collections;

final class EmptyTreeFallback implements Function {
    private static final EmptyTreeFallback INSTANCE = new EmptyTreeFallback();

    private EmptyTreeFallback() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        Throwable e_ =(Throwable)o;
        SkuMetadataQuery.rethrowIfCancelled(e_);
        Log.d("SkuManager", " get sku tree failed, return empty collection", e_);
        return Collections.emptyList();
    }
}
