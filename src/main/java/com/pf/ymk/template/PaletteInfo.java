/*
 * Holds one palette row and moves it between the database and code. Values enter through one of
 * two constructors; the second only turns a textual version into a float with
 * TemplateConsts.toFloat before delegating. toContentValues writes the fields to PaletteInfoTable
 * columns, and fromCursor reads them back in constructor order. Several getters are second names
 * for the same field, and a few return fixed values, so changing a field changes every getter
 * built on it.
 */
package com.pf.ymk.template;

import android.content.ContentValues;
import android.database.Cursor;

import com.pf.ymk.model.BeautyMode;

/**
 * One palette row (PaletteInfo table): a palette of a template section, its colors (colorsGuid
 * names the ColorInfo group) and the SKU it belongs to.
 */
public class PaletteInfo {
    private final String guid;
    private final String colorsGuid;
    private final int colorCount;
    private final String name;
    private final String thumbnail;
    private final String sourceType;
    /**
     * Kept as a float. The text constructor is the entry point for a version that arrives as a
     * string.
     */
    private final float version;
    private final int categoryIndex;
    private final boolean download;
    private final String skuGuid;
    private final String sectionName;
    private final String colorNumber;
    private final String subType;

    public PaletteInfo(String guid, String colorsGuid, int colorCount, String name, String thumbnail, String sourceType,
                       float version, int categoryIndex, boolean download, String skuGuid, String sectionName,
                       String colorNumber, String subType) {
        this.guid = ColorInfo.nullToEmpty(guid);
        this.colorsGuid = ColorInfo.nullToEmpty(colorsGuid);
        this.colorCount = colorCount;
        this.name = ColorInfo.nullToEmpty(name);
        this.thumbnail = ColorInfo.nullToEmpty(thumbnail);
        this.sourceType = ColorInfo.nullToEmpty(sourceType);
        this.version = version;
        this.categoryIndex = categoryIndex;
        this.download = download;
        this.skuGuid = ColorInfo.nullToEmpty(skuGuid);
        this.sectionName = ColorInfo.nullToEmpty(sectionName);
        this.colorNumber = ColorInfo.nullToEmpty(colorNumber);
        this.subType = ColorInfo.nullToEmpty(subType);
    }

    /**
     * The same, with the version given as text ("" or unreadable text gives 0).
     */
    public PaletteInfo(String guid, String colorsGuid, int colorCount, String name, String thumbnail, String sourceType,
                       String version, int categoryIndex, boolean download, String skuGuid, String sectionName,
                       String colorNumber, String subType) {
        // Delegates with only the version converted, so both constructors normalize every other
        // field in the same way.
        this(guid, colorsGuid, colorCount, name, thumbnail, sourceType, TemplateConsts.toFloat(version), categoryIndex,
                download, skuGuid, sectionName, colorNumber, subType);
    }

    public String getGuid() {
        return guid;
    }

    public String getColorsGuid() {
        return colorsGuid;
    }

    public int getColorCount() {
        return colorCount;
    }

    /**
     * The localized-name JSON.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name JSON, the same value as getName.
     */
    public String getData() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSourceType() {
        return sourceType;
    }

    public float getVersion() {
        return version;
    }

    /**
     * Returns the stored version, the same value as getVersion.
     */
    public float getDiff() {
        return version;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    /**
     * Returns the category index, the same value as getCategoryIndex.
     */
    public int getOrder() {
        return categoryIndex;
    }

    public boolean isDownload() {
        return download;
    }

    /**
     * Always Boolean.FALSE; no field or column backs it.
     */
    public Boolean isCustom() {
        return Boolean.FALSE;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    /**
     * Returns the SKU guid, the same value as getSkuGuid.
     */
    public String getProductId() {
        return skuGuid;
    }

    /**
     * The template section the palette was read from (its category).
     */
    public String getSectionName() {
        return sectionName;
    }

    public String getCategory() {
        return sectionName;
    }

    /**
     * The section name; TemplateConsts.toBeautyMode turns it into the beauty mode.
     */
    public String getBeautyMode() {
        return sectionName;
    }

    public BeautyMode toBeautyMode() {
        // Recomputed from sectionName on every call; nothing is cached.
        return TemplateConsts.toBeautyMode(sectionName);
    }

    public String getColorNumber() {
        return colorNumber;
    }

    /**
     * Returns the color number, the same field as getColorNumber.
     */
    public String getExternalLink() {
        return colorNumber;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * Both effect getters return the empty string; no field or column backs them.
     */
    public String getDefaultEffect() {
        return "";
    }

    public String getRecentEffect() {
        return "";
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.PaletteInfoTable.GUID, guid);
        values.put(Contract.PaletteInfoTable.COLORS_GUID, colorsGuid);
        values.put(Contract.PaletteInfoTable.COLOR_COUNT, colorCount);
        values.put(Contract.PaletteInfoTable.NAME, name);
        values.put(Contract.PaletteInfoTable.THUMBNAIL, thumbnail);
        values.put(Contract.PaletteInfoTable.SOURCE, sourceType);
        values.put(Contract.PaletteInfoTable.VERSION, version);
        values.put(Contract.PaletteInfoTable.CATEGORY_INDEX, categoryIndex);
        // The flag is stored as 1 or 0, and fromCursor treats any non-zero value as true.
        values.put(Contract.PaletteInfoTable.IS_DOWNLOAD, download ? 1 : 0);
        values.put(Contract.PaletteInfoTable.SKU_GUID, skuGuid);
        // The section name goes into the CATEGORY column, as sourceType goes into SOURCE.
        // fromCursor reads those same columns back, so renaming one side alone breaks the round
        // trip.
        values.put(Contract.PaletteInfoTable.CATEGORY, sectionName);
        values.put(Contract.PaletteInfoTable.COLOR_NUMBER, colorNumber);
        values.put(Contract.PaletteInfoTable.SUB_TYPE, subType);
        return values;
    }

    public static PaletteInfo fromCursor(Cursor c) {
        // Arguments follow the constructor's order. The category index is read with -1 handed to
        // ColorInfo.integer, while the color count and the download flag get 0.
        return new PaletteInfo(
                ColorInfo.string(c, Contract.PaletteInfoTable.GUID),
                ColorInfo.string(c, Contract.PaletteInfoTable.COLORS_GUID),
                ColorInfo.integer(c, Contract.PaletteInfoTable.COLOR_COUNT, 0),
                ColorInfo.string(c, Contract.PaletteInfoTable.NAME),
                ColorInfo.string(c, Contract.PaletteInfoTable.THUMBNAIL),
                ColorInfo.string(c, Contract.PaletteInfoTable.SOURCE),
                ColorInfo.real(c, Contract.PaletteInfoTable.VERSION),
                ColorInfo.integer(c, Contract.PaletteInfoTable.CATEGORY_INDEX, -1),
                ColorInfo.integer(c, Contract.PaletteInfoTable.IS_DOWNLOAD, 0) != 0,
                ColorInfo.string(c, Contract.PaletteInfoTable.SKU_GUID),
                ColorInfo.string(c, Contract.PaletteInfoTable.CATEGORY),
                ColorInfo.string(c, Contract.PaletteInfoTable.COLOR_NUMBER),
                ColorInfo.string(c, Contract.PaletteInfoTable.SUB_TYPE));
    }
}
