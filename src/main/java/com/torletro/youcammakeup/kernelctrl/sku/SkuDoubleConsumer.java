/*
 * Adapts a stream of Double progress values to SkuManager.notifyProgress, keeping the caller's
 * Consumer and the SKU's metadata so each value is reported with them.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import io.reactivex.functions.Consumer;

/**
 * Forwards each Double, with the wrapped Consumer and bound SkuMetadata, to
 * SkuManager.notifyProgress.
 */
final class SkuDoubleConsumer implements Consumer {
    private final Consumer consumer;
    private final SkuMetadata metadata;

    private SkuDoubleConsumer(Consumer consumer, SkuMetadata metadata) {
        this.consumer = consumer;
        this.metadata = metadata;
    }

    public static Consumer create(Consumer consumer, SkuMetadata metadata) {
        return new SkuDoubleConsumer(consumer, metadata);
    }

    @Override
    public void accept(Object item) throws Exception {
        // A non-Double item throws ClassCastException before notifyProgress runs, while a null
        // item passes the cast as null.
        SkuManager.notifyProgress(this.consumer, this.metadata, (Double) item);
    }

}
