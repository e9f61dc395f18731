package com.torletro.youcammakeup.template;

import com.pf.ymk.model.BeautyMode;

/**
 * Turns a SKU's feature type into its beauty mode.
 */
public final class BeautyModeHelper {

    private BeautyModeHelper() {
    }

    public static BeautyMode fromFeatureType(String featureType) {
        return BeautyMode.valueOfSkuFeatureType(featureType);
    }
}
