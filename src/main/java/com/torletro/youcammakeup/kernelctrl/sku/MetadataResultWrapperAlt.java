/*
 * Shared, stateless Rx Function returned by getInstance, whose apply builds a new SkuResult around
 * each emitted SkuMetadata. Items of any other type throw ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

final class MetadataResultWrapperAlt implements Function {
    private static final MetadataResultWrapperAlt instance = new MetadataResultWrapperAlt();

    private MetadataResultWrapperAlt() {}

    public static Function getInstance() {
        return MetadataResultWrapperAlt.instance;
    }

    @Override
    public Object apply(Object item) {
        return new SkuResult((SkuMetadata)item);
    }

}
