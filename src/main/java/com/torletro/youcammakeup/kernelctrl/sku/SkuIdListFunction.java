package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the bound guid and each emitted List to SkuManager.access$50100.
 */
final class SkuIdListFunction implements Function {
    private final String guid;

    private SkuIdListFunction(String guid) { this.guid = guid; }

    public static Function create(String guid) {
        return new SkuIdListFunction(guid);
    }

    @Override
    public Object apply(Object item) {
        return SkuManager.access$50100(this.guid, (List)item);
    }

}
