package com.pf.ymk.template;

/**
 * An element of a downloaded look stored as a one-color palette (same row shape as PaletteInfo).
 */
public class TemplateComponent extends PaletteInfo {

    public TemplateComponent(String guid, String colorsGuid, int colorCount, String name, String thumbnail, String sourceType,
                             String version, int categoryIndex, boolean download, String skuGuid, String sectionName,
                             String colorNumber, String subType) {
        super(guid, colorsGuid, colorCount, name, thumbnail, sourceType, version, categoryIndex, download, skuGuid,
                sectionName, colorNumber, subType);
    }
}
