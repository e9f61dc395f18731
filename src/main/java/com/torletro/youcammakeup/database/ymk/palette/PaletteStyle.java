package com.torletro.youcammakeup.database.ymk.palette;

/**
 * The style of a palette as the template parser reads it; stored as a PaletteStyleInfo row.
 */
public class PaletteStyle extends PaletteStyleInfo {
    public PaletteStyle(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int textureSize) {
        super(paletteGuid, styleGuid, innerRatio, featherStrength, textureSize);
    }
}
