/*
 * Mapping step that hands every emitted List, with the guid fixed by create, to
 * SkuManager.withoutId and emits what that call returns. Non-List items fail the cast.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the bound guid and each emitted List to SkuManager.withoutId.
 */
final class SkuIdListMapper implements Function {
    private final String guid;

    private SkuIdListMapper(String guid) { this.guid = guid; }

    public static Function create(String guid) {
        return new SkuIdListMapper(guid);
    }

    @Override
    public Object apply(Object item) {
        return SkuManager.withoutId(this.guid, (List)item);
    }

}
