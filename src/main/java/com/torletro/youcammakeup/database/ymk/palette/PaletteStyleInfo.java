/*
 * Holds one palette's style values as an immutable row and turns them into ContentValues for an
 * insert into the PaletteStyleInfo table. The constructor replaces null guids with empty strings,
 * so every getter and toContentValues hand back non-null text, while the three int values are kept
 * as given with no range check.
 */
package com.torletro.youcammakeup.database.ymk.palette;

import android.content.ContentValues;

import com.pf.ymk.template.Contract;

/**
 * One row of the PaletteStyleInfo table: the style a palette is drawn with.
 */
public class PaletteStyleInfo {
    private final String paletteGuid;
    private final String styleGuid;
    private final int innerRatio;
    private final int featherStrength;
    private final int textureSize;

    public PaletteStyleInfo(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int textureSize) {
        // A null guid is stored as "", so the row written later never carries SQL NULL in either
        // guid column.
        this.paletteGuid = paletteGuid == null ? "" : paletteGuid;
        this.styleGuid = styleGuid == null ? "" : styleGuid;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.textureSize = textureSize;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getStyleGuid() {
        return styleGuid;
    }

    public int getInnerRatio() {
        return innerRatio;
    }

    public int getFeatherStrength() {
        return featherStrength;
    }

    public int getTextureSize() {
        return textureSize;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Column names come from Contract; each of the five fields maps to exactly one column.
        values.put(Contract.PaletteStyleInfoTable.PALETTE_GUID, paletteGuid);
        values.put(Contract.PaletteStyleInfoTable.STYLE_GUID, styleGuid);
        values.put(Contract.PaletteStyleInfoTable.INNER_RATIO, innerRatio);
        values.put(Contract.PaletteStyleInfoTable.FEATHER_STRENGTH, featherStrength);
        values.put(Contract.PaletteStyleInfoTable.TEXTURE_SIZE, textureSize);
        return values;
    }
}
