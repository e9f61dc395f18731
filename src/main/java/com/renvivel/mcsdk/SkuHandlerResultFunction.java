/*
 * Shared, stateless RxJava Function that casts each input to SkuItemMetadata and returns
 * SkuHandler.mapItemMetadata of it. A value of another type throws ClassCastException, and
 * getInstance always hands back the one instance.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.kernelctrl.sku.SkuItemMetadata;

import io.reactivex.functions.Function;

final class SkuHandlerResultFunction implements Function {
    private static final SkuHandlerResultFunction INSTANCE = new SkuHandlerResultFunction();

    private SkuHandlerResultFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object itemMetaData) {
        return SkuHandler.mapItemMetadata((SkuItemMetadata) itemMetaData);
    }

}
