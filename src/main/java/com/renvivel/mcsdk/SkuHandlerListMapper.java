/*
 * Stateless RxJava Function that casts its input to a List and returns SkuHandler.mapList of it.
 * getInstance always returns the same shared instance.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Function;

import java.util.List;

final class SkuHandlerListMapper implements Function {
    private static final SkuHandlerListMapper INSTANCE = new SkuHandlerListMapper();

    private SkuHandlerListMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object list) {
        return SkuHandler.mapList((List) list);
    }
}
