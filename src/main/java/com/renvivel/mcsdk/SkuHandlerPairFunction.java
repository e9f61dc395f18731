/*
 * RxJava Function that casts each input to an android.util.Pair and returns
 * SkuHandler.handlePair's result for it. It uses the single map captured at create, which is held
 * by reference.
 */
package com.renvivel.mcsdk;

import android.util.Pair;

import io.reactivex.functions.Function;

import java.util.Map;

final class SkuHandlerPairFunction implements Function {
    private final Map map;

    private SkuHandlerPairFunction(Map map) {
        this.map = map;
    }

    public static Function create(Map map) {
        return new SkuHandlerPairFunction(map);
    }

    @Override
    public Object apply(Object pair) {
        return SkuHandler.handlePair(map, (Pair) pair);
    }

}
