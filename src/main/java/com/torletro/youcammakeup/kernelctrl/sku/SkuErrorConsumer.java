/*
 * Adapts Rx error delivery to SkuManager.onSkuError, keeping the SKU metadata and caller Consumer
 * bound at creation so each Throwable is reported against that SKU.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Consumer;

/**
 * Error consumer that passes the bound SkuMetadata, the wrapped Consumer and the Throwable to
 * SkuManager.onSkuError.
 */
final class SkuErrorConsumer implements Consumer {
    private final SkuMetadata metadata;
    private final Consumer consumer;

    private SkuErrorConsumer(SkuMetadata metadata, Consumer consumer) {
        this.metadata = metadata;
        this.consumer = consumer;
    }

    public static Consumer create(SkuMetadata metadata, Consumer consumer) {
        return new SkuErrorConsumer(metadata, consumer);
    }

    @Override
    public void accept(Object item) throws Exception {
        // A non-Throwable item fails the cast, and onSkuError is never reached.
        SkuManager.onSkuError(this.metadata, this.consumer, (Throwable) item);
    }

}
