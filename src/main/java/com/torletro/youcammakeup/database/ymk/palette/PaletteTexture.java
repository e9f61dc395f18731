package com.torletro.youcammakeup.database.ymk.palette;

/**
 * A texture of a palette as the template parser reads it; stored as a PaletteTextureInfo row.
 */
public class PaletteTexture extends PaletteTextureInfo {
    public PaletteTexture(String paletteGuid, String textureGuid, String extraData) {
        super(paletteGuid, textureGuid, extraData);
    }
}
