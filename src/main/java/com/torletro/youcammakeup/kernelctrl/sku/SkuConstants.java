package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

/**
 * Shared SKU values.
 */
public final class SkuConstants {
    /**
     * Stands for a SKU that could not be had; the same instance as SkuManager.EMPTY_METADATA.
     */
    public static final SkuMetadata EMPTY_SKU = SkuManager.EMPTY_METADATA;

    private SkuConstants() {
    }
}
