package com.torletro.youcammakeup.kernelctrl.sku;

import io.reactivex.functions.Predicate;

/**
 * Tests each emitted String against the bound guid via SkuManager.isSameId.
 */
final class SkuIdPredicate implements Predicate {
    private final String guid;

    private SkuIdPredicate(String guid) {  this.guid = guid; }

    public static Predicate create(String guid) {
        return new SkuIdPredicate(guid);
    }

    @Override
    public boolean test(Object item) {
        return SkuManager.isSameId(this.guid, (String)item);
    }

}
