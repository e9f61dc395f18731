package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

/**
 * Looks a SKU up in the local store.
 */
public final class SkuMetadataFinder {
    private SkuMetadataFinder() {
    }

    /**
     * The locally stored metadata of the SKU, or null when it has none.
     */
    public static SkuMetadata find(String skuGuid) {
        return SkuManager.getInstance().findMetadata(skuGuid);
    }
}
