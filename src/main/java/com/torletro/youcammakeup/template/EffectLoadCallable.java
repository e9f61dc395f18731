/*
 * Defers PanelDataCenter.queryEffect for one Effect until call runs, so the query can be handed to
 * a scheduler; instances are made only through create.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.concurrent.Callable;

final class EffectLoadCallable implements Callable {
    private final YMKPrimitiveData.Effect effect;

    private EffectLoadCallable(YMKPrimitiveData.Effect effect) {
        this.effect = effect;
    }

    public static Callable create(YMKPrimitiveData.Effect effect) {
        return new EffectLoadCallable(effect);
    }

    @Override
    public Object call() {
        return PanelDataCenter.queryEffect(effect);
    }
}
