package com.torletro.youcammakeup.template;

/**
 * The SKU a stored palette or pattern belongs to.
 */
public final class SkuGuidUtils {

    private SkuGuidUtils() {
    }

    /**
     * The SKU guid of the palette; "" when the palette is not stored or belongs to no SKU.
     */
    public static String guidFromPalette(String paletteGuid) {
        return TemplateUtils.skuGuidOfPalette(paletteGuid);
    }

    /**
     * The SKU guid of the pattern; "" when the pattern is not stored or belongs to no SKU.
     */
    public static String guidFromPattern(String patternGuid) {
        return TemplateUtils.skuGuidOfPattern(patternGuid);
    }
}
