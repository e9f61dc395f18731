/*
 * Carries one row of the ColorInfo table between Java objects and SQLite. The constructor turns
 * every null argument into an empty string, so no getter ever returns null. toContentValues writes
 * the eight fields under the ColorInfoTable column names. fromCursor reads them back by name
 * through string, which also yields an empty string for a missing or NULL column. The integer and
 * real helpers use the same lookup with a numeric fallback.
 */
package com.pf.ymk.template;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One color row (ColorInfo table): a color of the color group colorsGuid, with its intensity and
 * the extra JSON (gloss, shimmer, engine color...).
 */
public class ColorInfo {
    private final String colorsGuid;
    private final String category;
    private final String color;
    private final String intensity;
    private final String sourceType;
    private final String extra;
    private final String guid;
    private final String guid2;

    /**
     * After this constructor, a NULL read from the database and an explicit empty value look the
     * same, and both are written back as ''.
     */
    public ColorInfo(String colorsGuid, String category, String color, String intensity, String sourceType, String extra,
                     String guid, String guid2) {
        this.colorsGuid = nullToEmpty(colorsGuid);
        this.category = nullToEmpty(category);
        this.color = nullToEmpty(color);
        this.intensity = nullToEmpty(intensity);
        this.sourceType = nullToEmpty(sourceType);
        this.extra = nullToEmpty(extra);
        this.guid = nullToEmpty(guid);
        this.guid2 = nullToEmpty(guid2);
    }

    static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getColorsGuid() {
        return colorsGuid;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The color as six hex digits (RRGGBB).
     */
    public String getColor() {
        return color;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getExtra() {
        return extra;
    }

    public String getGuid() {
        return guid;
    }

    public String getGuid2() {
        return guid2;
    }

    /**
     * Leaves out _id, so an insert lets SQLite assign the AUTOINCREMENT key. No field is null, so
     * every column receives a string rather than NULL.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.ColorInfoTable.COLORS_GUID, colorsGuid);
        values.put(Contract.ColorInfoTable.CATEGORY, category);
        values.put(Contract.ColorInfoTable.COLOR, color);
        values.put(Contract.ColorInfoTable.INTENSITY, intensity);
        values.put(Contract.ColorInfoTable.SOURCE, sourceType);
        values.put(Contract.ColorInfoTable.EXTRA_DATA, extra);
        values.put(Contract.ColorInfoTable.GUID, guid);
        values.put(Contract.ColorInfoTable.GUID2, guid2);
        return values;
    }

    /**
     * The row at the cursor's position (columns of Contract.ColorInfoTable).
     */
    public static ColorInfo fromCursor(Cursor c) {
        // Columns are found by name, so the projection may list them in any order or add others
        // such as _id. A column missing from the projection yields an empty string, not an
        // exception.
        return new ColorInfo(
                string(c, Contract.ColorInfoTable.COLORS_GUID),
                string(c, Contract.ColorInfoTable.CATEGORY),
                string(c, Contract.ColorInfoTable.COLOR),
                string(c, Contract.ColorInfoTable.INTENSITY),
                string(c, Contract.ColorInfoTable.SOURCE),
                string(c, Contract.ColorInfoTable.EXTRA_DATA),
                string(c, Contract.ColorInfoTable.GUID),
                string(c, Contract.ColorInfoTable.GUID2));
    }

    /**
     * getColumnIndex returns -1 for a name the cursor lacks. The index < 0 test turns that case,
     * like a NULL cell, into an empty string.
     */
    static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? "" : c.getString(index);
    }

    /**
     * A missing or NULL cell returns defaultValue; for example, passing -1 yields -1 for a column
     * that was never filled.
     */
    static int integer(Cursor c, String column, int defaultValue) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? defaultValue : c.getInt(index);
    }

    /**
     * A missing or NULL cell reads as 0f, the same value the REAL Version columns take from their
     * DEFAULT 0.
     */
    static float real(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0f : c.getFloat(index);
    }
}
