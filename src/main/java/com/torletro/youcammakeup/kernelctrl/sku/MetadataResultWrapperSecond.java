/*
 * One stateless instance, returned by getInstance, turns each emitted SkuMetadata into a fresh
 * SkuResult. It keeps no state, so the same instance serves any number of streams, and
 * non-SkuMetadata items fail the cast.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

final class MetadataResultWrapperSecond implements Function {
    private static final MetadataResultWrapperSecond instance = new MetadataResultWrapperSecond();

    private MetadataResultWrapperSecond() {}

    public static Function getInstance() {
        return MetadataResultWrapperSecond.instance;
    }

    @Override
    public Object apply(Object item) {
        return new SkuResult((SkuMetadata)item);
    }

}
