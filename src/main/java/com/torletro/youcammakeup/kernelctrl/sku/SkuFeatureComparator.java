package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.SkuBeautyMode;

import java.util.Comparator;

/**
 * Raw Comparator ordering SkuMetadata for one FeatureType via SkuManager.compareSkus. Both
 * arguments must be SkuMetadata or the cast fails.
 */
final class SkuFeatureComparator implements Comparator {
    private final SkuBeautyMode.FeatureType feature;

    private SkuFeatureComparator(SkuBeautyMode.FeatureType feature) { this.feature = feature; }

    public static Comparator create(SkuBeautyMode.FeatureType feature) {
        return new SkuFeatureComparator(feature);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return SkuManager.compareSkus(this.feature, (SkuMetadata)o1, (SkuMetadata)o2);
    }

}
