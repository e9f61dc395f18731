package com.torletro.youcammakeup.template;

import com.pf.ymk.model.BeautyMode;

/**
 * Beauty-mode questions the effect code asks.
 */
public final class BeautyModeUtils {

    private BeautyModeUtils() {
    }

    /**
     * The mode of a SKU type (the server's feature type or a template section name).
     */
    public static BeautyMode fromSkuType(String skuType) {
        return com.pf.ymk.template.TemplateConsts.toBeautyMode(skuType);
    }

    /**
     * Whether an effect of the mode is chosen by its pattern (the palette follows from it).
     */
    public static boolean isPatternMajor(BeautyMode mode) {
        return TemplateModeUtils.isPatternMode(mode);
    }

    /**
     * Whether the mode's SKU is found by pattern guid rather than by palette guid.
     */
    public static boolean isSymmetricMode(BeautyMode mode) {
        return TemplateModeUtils.isPatternMode(mode);
    }
}
