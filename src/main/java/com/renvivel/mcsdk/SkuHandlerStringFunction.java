/*
 * Shared, stateless RxJava Function that casts each input to a String sku guid and returns
 * SkuHandler.mapSkuGuid of it. getInstance always yields the same instance.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Function;

final class SkuHandlerStringFunction implements Function {
    private static final SkuHandlerStringFunction INSTANCE = new SkuHandlerStringFunction();

    private SkuHandlerStringFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object skuGuid) {
        return SkuHandler.mapSkuGuid((String) skuGuid);
    }

}
