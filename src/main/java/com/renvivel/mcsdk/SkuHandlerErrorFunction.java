/*
 * RxJava Function that turns a Throwable into whatever SkuHandler.handleSkuListError returns for
 * it, passing along the two maps captured at create. The maps are held by reference, so the
 * handler sees their current contents.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Function;

import java.util.Map;

final class SkuHandlerErrorFunction implements Function {
    private final Map skuMap;
    private final Map guidMap;

    private SkuHandlerErrorFunction(Map skuMap, Map guidMap) {
        this.skuMap = skuMap;
        this.guidMap = guidMap;
    }

    public static Function create(Map skuMap, Map guidMap) {
        return new SkuHandlerErrorFunction(skuMap, guidMap);
    }

    @Override
    public Object apply(Object throwable) {
        return SkuHandler.handleSkuListError(skuMap, guidMap, (Throwable) throwable);
    }

}
