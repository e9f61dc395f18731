/*
 * Maps an EffectInfo to its effect id as an RxJava function; it keeps no state, so one shared
 * instance serves every caller.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Function;

final class EffectIdFunction implements Function {
    private static final EffectIdFunction INSTANCE = new EffectIdFunction();

    private EffectIdFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object data) {
        return ((YMKPrimitiveData.EffectInfo) data).getEffectId();
    }
}
