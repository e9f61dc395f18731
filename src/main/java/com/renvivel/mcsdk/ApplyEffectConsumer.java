/*
 * Wraps an RxJava Consumer so that each value it receives goes, together with that consumer, to
 * ApplyEffectUtility.notifyConsumer, instead of being passed to the consumer directly.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Consumer;

final class ApplyEffectConsumer implements Consumer {
    private final Consumer consumer;

    private ApplyEffectConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public static Consumer wrap(Consumer consumer) {
        return new ApplyEffectConsumer(consumer);
    }

    @Override
    public void accept(Object o) {
        ApplyEffectUtility.notifyConsumer(consumer, o);
    }
}
