/*
 * RxJava Function that maps a List of item guids to whatever SkuHandler.handleSkuList returns for
 * them, together with the sku and guid maps bound at create. Both maps are stored by reference, so
 * the handler works on the caller's live maps.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

final class SkuHandlerListFunction implements Function {
    private final Map skuMap;
    private final Map guidMap;

    private SkuHandlerListFunction(Map skuMap, Map guidMap) {
        this.skuMap = skuMap;
        this.guidMap = guidMap;
    }

    public static Function create(Map skuMap, Map guidMap) {
        return new SkuHandlerListFunction(skuMap, guidMap);
    }

    @Override
    public Object apply(Object itemGuids) {
        return SkuHandler.handleSkuList(skuMap, guidMap, (List) itemGuids);
    }
}
