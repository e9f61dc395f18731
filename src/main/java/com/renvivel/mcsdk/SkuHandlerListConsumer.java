/*
 * Single shared RxJava Consumer that casts each received value to a List and passes it to
 * SkuHandler.handleResults. It keeps no state, so one instance serves every caller.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Consumer;

import java.util.List;

final class SkuHandlerListConsumer implements Consumer {
    private static final SkuHandlerListConsumer INSTANCE = new SkuHandlerListConsumer();

    private SkuHandlerListConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object results) {
        SkuHandler.handleResults((List) results);
    }
}
