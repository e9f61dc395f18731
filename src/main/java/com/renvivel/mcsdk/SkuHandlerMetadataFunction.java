/*
 * RxJava Function that casts each input to SkuMetadata and returns SkuHandler.handleMetadata's
 * result for it, passing the sku and guid maps captured by create. The maps are held by reference,
 * so the handler sees the caller's current entries.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

import java.util.Map;

final class SkuHandlerMetadataFunction implements Function {
    private final Map skuMap;
    private final Map guidMap;

    private SkuHandlerMetadataFunction(Map skuMap, Map guidMap) {
        this.skuMap = skuMap;
        this.guidMap = guidMap;
    }

    public static Function create(Map skuMap, Map guidMap) {
        return new SkuHandlerMetadataFunction(skuMap, guidMap);
    }

    @Override
    public Object apply(Object metadata) {
        return SkuHandler.handleMetadata(skuMap, guidMap, (SkuMetadata) metadata);
    }

}
