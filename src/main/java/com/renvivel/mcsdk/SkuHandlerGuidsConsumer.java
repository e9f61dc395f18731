/*
 * RxJava Consumer that casts each received value to a List of guids and hands it to
 * SkuHandler.handleCheckNeedToUpdateWithGuids, along with the map and
 * CheckNeedToUpdateWithGUIDsCallback fixed at create. The map is kept by reference, not copied, so
 * later changes to it reach the handler. An input that is not a List throws ClassCastException.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

final class SkuHandlerGuidsConsumer implements Consumer {
    private final Map map;
    private final SkuHandler.CheckNeedToUpdateWithGUIDsCallback callback;

    private SkuHandlerGuidsConsumer(Map map, SkuHandler.CheckNeedToUpdateWithGUIDsCallback callback) {
        this.map = map;
        this.callback = callback;
    }

    public static Consumer create(Map map, SkuHandler.CheckNeedToUpdateWithGUIDsCallback callback) {
        return new SkuHandlerGuidsConsumer(map, callback);
    }

    @Override
    public void accept(Object guids) {
        SkuHandler.handleCheckNeedToUpdateWithGuids(map, callback, (List) guids);
    }

}
