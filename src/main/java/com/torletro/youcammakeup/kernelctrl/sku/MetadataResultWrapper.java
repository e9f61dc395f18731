/*
 * Stateless singleton Rx Function that wraps each emitted SkuMetadata in a new SkuResult, one per
 * item. An item of any other type fails the cast with ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

final class MetadataResultWrapper implements Function {
    private static final MetadataResultWrapper instance = new MetadataResultWrapper();

    private MetadataResultWrapper() {}

    public static Function getInstance() {
        return MetadataResultWrapper.instance;
    }

    @Override
    public Object apply(Object item) {
        return new SkuResult((SkuMetadata)item);
    }

}
