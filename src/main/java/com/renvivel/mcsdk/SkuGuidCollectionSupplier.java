package com.renvivel.mcsdk;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

/**
 * A fresh collection for gathering SKU guids: each guid once, in the order first met.
 */
final class SkuGuidCollectionSupplier implements Callable<Collection<String>> {
    private static final SkuGuidCollectionSupplier INSTANCE = new SkuGuidCollectionSupplier();

    private SkuGuidCollectionSupplier() {
    }

    static SkuGuidCollectionSupplier create() {
        return INSTANCE;
    }

    @Override
    public Collection<String> call() {
        return new LinkedHashSet<>();
    }
}
