package com.torletro.youcammakeup.kernelctrl.sku;

import java.util.concurrent.Callable;

/**
 * Defers splitting the source's guids into chunks until call(), so it runs on whichever thread
 * invokes it.
 */
final class TreeCallable implements Callable {

    private final SkuQueryTask source;

    private TreeCallable(SkuQueryTask source) {
        this.source = source;
    }

    public static Callable create(SkuQueryTask source) {
        return new TreeCallable(source);
    }

    @Override
    public Object call() {
        return SkuQueryTask.partitionGuids(source);
    }
}
