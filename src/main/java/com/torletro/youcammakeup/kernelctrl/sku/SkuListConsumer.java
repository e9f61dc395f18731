/*
 * Side-effect Consumer for List items: each List goes to SkuManager.logItems together with the
 * SkuMetadata fixed at creation. accept returns nothing, and a non-List item fails the cast.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Consumer that passes the bound SkuMetadata and each emitted List to SkuManager.logItems.
 */
final class SkuListConsumer implements Consumer {
    private final SkuMetadata metadata;

    private SkuListConsumer(SkuMetadata metadata) { this.metadata = metadata; }

    public static Consumer create(SkuMetadata metadata) {
        return new SkuListConsumer(metadata);
    }

    @Override
    public void accept(Object item) {
        SkuManager.logItems(this.metadata, (List)item);
    }

}
