/*
 * Rx Function over Lists: each emitted List is paired with the guid bound at creation, and the
 * value SkuManager.moveToFront returns is emitted in its place. A non-List item fails the cast.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the bound guid and each emitted List to SkuManager.moveToFront.
 */
final class SkuIdListFunction implements Function {
    private final String guid;

    private SkuIdListFunction(String guid) { this.guid = guid; }

    public static Function create(String guid) {
        return new SkuIdListFunction(guid);
    }

    @Override
    public Object apply(Object item) {
        return SkuManager.moveToFront(this.guid, (List)item);
    }

}
