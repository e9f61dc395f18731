/*
 * Maps each emitted SkuResult through SkuManager.toMetadata, together with the single SkuMetadata
 * captured at creation, so every item is paired with that same metadata. Items of other types fail
 * the cast.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Function;

/**
 * Binds one SkuMetadata and passes it, with each emitted SkuResult, to SkuManager.toMetadata.
 */
final class SkuMetadataResultMapper implements Function {
    private final SkuMetadata metadata;

    private SkuMetadataResultMapper(SkuMetadata metadata) { this.metadata = metadata; }

    public static Function create(SkuMetadata metadata) {
        return new SkuMetadataResultMapper(metadata);
    }

    @Override
    public Object apply(Object item) {
        return SkuManager.toMetadata(this.metadata, (SkuResult)item);
    }

}
