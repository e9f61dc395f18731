package com.torletro.youcammakeup.template;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.List;

/**
 * Maps a SKU and its item ids to the palette and pattern of the template. In pattern-based modes
 * the SKU item is the pattern and the sub item the palette; otherwise the other way round.
 */
public final class TemplateMapping {

    private TemplateMapping() {
    }

    public static BeautyMode toBeautyMode(String featureType) {
        return BeautyMode.valueOfSkuFeatureType(featureType);
    }

    public static boolean isPatternBased(BeautyMode mode) {
        return TemplateModeUtils.isPatternMode(mode);
    }

    public static String getPaletteGuid(String featureType, String skuItemGuid, String subItemGuid) {
        return isPatternBased(toBeautyMode(featureType)) ? subItemGuid : skuItemGuid;
    }

    public static String getPatternGuid(String featureType, String skuItemGuid, String subItemGuid) {
        return isPatternBased(toBeautyMode(featureType)) ? skuItemGuid : subItemGuid;
    }

    /**
     * The first stored palette of the SKU; with sub types given, the first whose palette subtype
     * is one of them. Null when there is none.
     */
    public static String getSkuPaletteGuid(String skuGuid, ItemSubType[] subTypes) {
        List<String> palettes = TemplateUtils.getPaletteGuidsOfSku(skuGuid);
        if (subTypes == null || subTypes.length == 0) {
            return palettes.isEmpty() ? null : palettes.get(0);
        }
        for (String paletteGuid : palettes) {
            String subType = TemplateUtils.paletteSubType(paletteGuid);
            for (ItemSubType type : subTypes) {
                if (type == ItemSubType.NONE || type.getName().equalsIgnoreCase(subType)) {
                    return paletteGuid;
                }
            }
        }
        return null;
    }
}
