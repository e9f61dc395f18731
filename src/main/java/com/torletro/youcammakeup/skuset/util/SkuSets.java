package com.torletro.youcammakeup.skuset.util;

import com.torletro.youcammakeup.skuset.SkuSetUnit;

/**
 * SKU set id checks.
 */
public final class SkuSets {
    private SkuSets() {
    }

    /**
     * True when the id names a SKU set: not null, empty or "N/A".
     */
    public static boolean isSkuSet(String skuSetGuid) {
        return SkuSetUnit.isValidSkuSetId(skuSetGuid);
    }
}
