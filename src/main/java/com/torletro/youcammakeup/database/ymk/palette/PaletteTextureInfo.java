/*
 * Immutable row for the PaletteTextureInfo table: a palette guid, a texture guid and free-form
 * extra text, each turned from null into "" at construction and then written out by
 * toContentValues.
 */
package com.torletro.youcammakeup.database.ymk.palette;

import android.content.ContentValues;

import com.pf.ymk.template.Contract;

/**
 * One row of the PaletteTextureInfo table: a texture a palette uses.
 */
public class PaletteTextureInfo {
    private final String paletteGuid;
    private final String textureGuid;
    private final String extraData;

    public PaletteTextureInfo(String paletteGuid, String textureGuid, String extraData) {
        this.paletteGuid = paletteGuid == null ? "" : paletteGuid;
        this.textureGuid = textureGuid == null ? "" : textureGuid;
        this.extraData = extraData == null ? "" : extraData;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getTextureGuid() {
        return textureGuid;
    }

    public String getExtraData() {
        return extraData;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The guids go into the columns Contract names PALETTE_ID and TEXTURE_ID, while the
        // getters keep the Guid names for the same values.
        values.put(Contract.PaletteTextureInfoTable.PALETTE_ID, paletteGuid);
        values.put(Contract.PaletteTextureInfoTable.TEXTURE_ID, textureGuid);
        values.put(Contract.PaletteTextureInfoTable.EXTRA_DATA, extraData);
        return values;
    }
}
