/*
 * Holds one SkuMetadata and, for each Optional an RxJava stream emits, returns
 * ApplyEffectUtility.applySkuMetadata applied to that metadata and the emitted Optional.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.base.Optional;

import io.reactivex.functions.Function;

final class SkuMetadataFunction implements Function {

    private final SkuMetadata metadata;

    private SkuMetadataFunction(SkuMetadata metadata) {
        this.metadata = metadata;
    }

    public static Function create(SkuMetadata metadata) {
        return new SkuMetadataFunction(metadata);
    }

    @Override
    public Object apply(Object o) {
        // Input that is not an Optional fails this cast before applySkuMetadata runs.
        return ApplyEffectUtility.applySkuMetadata(metadata, (Optional) o);
    }
}
