/*
 * Shared, stateless RxJava Consumer that casts each received value to Throwable and passes it to
 * SkuHandler.handleError, so one instance can be reused as an error hook.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Consumer;

final class SkuHandlerThrowableConsumer implements Consumer {
    private static final SkuHandlerThrowableConsumer INSTANCE = new SkuHandlerThrowableConsumer();

    private SkuHandlerThrowableConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object throwable) {
        SkuHandler.handleError((Throwable) throwable);
    }

}
