/*
 * Maps each stored SKU set item to its SKU guid; create always returns the one shared, stateless
 * INSTANCE.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;

import io.reactivex.functions.Function;

/**
 * The SKU guid of a stored SKU set item.
 */
final class SkuSetSkuGuidMapper implements Function<SkuSetItem, String> {
    private static final SkuSetSkuGuidMapper INSTANCE = new SkuSetSkuGuidMapper();

    private SkuSetSkuGuidMapper() {
    }

    static SkuSetSkuGuidMapper create() {
        return INSTANCE;
    }

    @Override
    public String apply(SkuSetItem item) {
        return item.getSkuGuid();
    }
}
