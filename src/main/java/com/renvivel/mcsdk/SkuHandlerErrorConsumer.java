/*
 * RxJava Consumer that casts each received value to Throwable and passes it, with the
 * CheckNeedToUpdateCallback bound at create, to SkuHandler.handleCheckNeedToUpdateError. The error
 * handling itself stays in SkuHandler.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Consumer;

final class SkuHandlerErrorConsumer implements Consumer {
    private final SkuHandler.CheckNeedToUpdateCallback callback;

    private SkuHandlerErrorConsumer(SkuHandler.CheckNeedToUpdateCallback callback) {
        this.callback = callback;
    }

    public static Consumer create(SkuHandler.CheckNeedToUpdateCallback callback) {
        return new SkuHandlerErrorConsumer(callback);
    }

    @Override
    public void accept(Object throwable) {
        SkuHandler.handleCheckNeedToUpdateError(callback, (Throwable) throwable);
    }
}
