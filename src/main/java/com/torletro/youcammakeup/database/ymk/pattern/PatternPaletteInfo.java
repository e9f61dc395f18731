/*
 * Models one pattern/palette binding row: its guids, the palette colors and intensities as
 * comma-separated text, and a bag of extra values held as JSON inside Extra. Rows come in through
 * fromCursor and go out through toContentValues, which writes the extra as JSON text that
 * parseExtra reads back. toIntList turns the comma lists into integer lists, and Attributes reads
 * numeric mask and line values out of the same Extra, falling back to fixed defaults. Every string
 * field is normalized to "" and the extra to DEFAULT_EXTRA, so no getter returns null.
 */
package com.torletro.youcammakeup.database.ymk.pattern;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.pf.ymk.template.Contract;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * One row of the PatternPaletteInfo table: a pattern a palette can be drawn with, the palette
 * colors it uses (PaletteColorIndex, for example "0, 2"), their intensities ("50, 60") and the
 * extra values of the binding as JSON.
 */
public class PatternPaletteInfo {
    /**
     * Shared by every row whose extra is null, empty or malformed; Extra only reads its JSON, so
     * one instance serves all of them, and it writes out as "{}".
     */
    public static final Extra DEFAULT_EXTRA = new Extra(new JSONObject());

    private final String patternGuid;
    private final String paletteGuid;
    private final String colorIndex;
    private final String sourceType;
    private final int colorCount;
    private final String colorIntensities;
    private final String radius;
    private final String hiddenIntensity;
    private final Extra extra;

    public PatternPaletteInfo(String patternGuid, String paletteGuid, String sourceType, int colorCount,
                              String colorIntensities, String radius, String hiddenIntensity, Extra extra) {
        // Binding without explicit color indexes: delegates with colorIndex "", which
        // getColorIndexList turns into an empty list.
        this(patternGuid, paletteGuid, "", sourceType, colorCount, colorIntensities, radius, hiddenIntensity, extra);
    }

    public PatternPaletteInfo(String patternGuid, String paletteGuid, String colorIndex, String sourceType,
                              int colorCount, String colorIntensities, String radius, String hiddenIntensity,
                              Extra extra) {
        // Normalizing here means toContentValues never puts null, and a row read with NULL columns
        // looks the same as one holding empty text.
        this.patternGuid = nullToEmpty(patternGuid);
        this.paletteGuid = nullToEmpty(paletteGuid);
        this.colorIndex = nullToEmpty(colorIndex);
        this.sourceType = nullToEmpty(sourceType);
        this.colorCount = colorCount;
        this.colorIntensities = nullToEmpty(colorIntensities);
        this.radius = nullToEmpty(radius);
        this.hiddenIntensity = nullToEmpty(hiddenIntensity);
        // A null extra takes DEFAULT_EXTRA, so toContentValues can call extra.toString without a
        // null check.
        this.extra = extra == null ? DEFAULT_EXTRA : extra;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    /**
     * The palette color indexes as stored, for example "0, 2"; empty when the binding uses the
     * palette's colors in order.
     */
    public String getColorIndex() {
        return colorIndex;
    }

    public String getColorIndexes() {
        return colorIndex;
    }

    /**
     * Parses colorIndex anew on each call: "0, 2" gives [0, 2], and an empty string gives an empty
     * list.
     */
    public List<Integer> getColorIndexList() {
        return toIntList(colorIndex);
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getColorCount() {
        return colorCount;
    }

    public String getColorIntensities() {
        return colorIntensities;
    }

    /**
     * Parses the intensities the same way, for example "50, 60" gives [50, 60], keeping the stored
     * order.
     */
    public List<Integer> getIntensityList() {
        return toIntList(colorIntensities);
    }

    public String getRadius() {
        return radius;
    }

    public String getHiddenIntensity() {
        return hiddenIntensity;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * Builds a fresh Attributes view over this row's extra on each call; nothing is cached.
     */
    public Attributes getAttributes() {
        return new Attributes(extra);
    }

    /**
     * "0, 2" gives [0, 2]. Pieces that are not integers are left out.
     */
    static List<Integer> toIntList(String values) {
        ImmutableList.Builder<Integer> list = ImmutableList.builder();
        // Splitting on commas, trimming and dropping empty pieces means " 0, ,2 " gives [0, 2];
        // tryParse returns null instead of throwing, so "x", "2.5" or a number past the int range
        // such as "9999999999" is skipped rather than failing the whole list.
        for (String value : Splitter.on(',').trimResults().omitEmptyStrings().split(values)) {
            Integer i = Ints.tryParse(value);
            if (i != null) {
                list.add(i);
            }
        }
        // The returned list is immutable, so callers cannot add to it.
        return list.build();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.PatternPaletteInfoTable.PATTERN_GUID, patternGuid);
        values.put(Contract.PatternPaletteInfoTable.PALETTE_GUID, paletteGuid);
        values.put(Contract.PatternPaletteInfoTable.PALETTE_COLOR_INDEX, colorIndex);
        values.put(Contract.PatternPaletteInfoTable.SOURCE, sourceType);
        values.put(Contract.PatternPaletteInfoTable.COLOR_COUNT, colorCount);
        values.put(Contract.PatternPaletteInfoTable.COLOR_INTENSITIES, colorIntensities);
        values.put(Contract.PatternPaletteInfoTable.RADIUS, radius);
        values.put(Contract.PatternPaletteInfoTable.HIDDEN_INTENSITY, hiddenIntensity);
        // The extra is stored as its JSON text, for example {"gloss":"40"}; parseExtra reverses
        // this when fromCursor reads the row back.
        values.put(Contract.PatternPaletteInfoTable.EXTRA, extra.toString());
        return values;
    }

    /**
     * The row at the cursor's position.
     */
    public static PatternPaletteInfo fromCursor(Cursor c) {
        // Each column is looked up by name, so the cursor must include every column named here or
        // getColumnIndexOrThrow raises IllegalArgumentException; the column order in the
        // projection does not matter.
        return new PatternPaletteInfo(
                string(c, Contract.PatternPaletteInfoTable.PATTERN_GUID),
                string(c, Contract.PatternPaletteInfoTable.PALETTE_GUID),
                string(c, Contract.PatternPaletteInfoTable.PALETTE_COLOR_INDEX),
                string(c, Contract.PatternPaletteInfoTable.SOURCE),
                c.getInt(c.getColumnIndexOrThrow(Contract.PatternPaletteInfoTable.COLOR_COUNT)),
                string(c, Contract.PatternPaletteInfoTable.COLOR_INTENSITIES),
                string(c, Contract.PatternPaletteInfoTable.RADIUS),
                string(c, Contract.PatternPaletteInfoTable.HIDDEN_INTENSITY),
                parseExtra(string(c, Contract.PatternPaletteInfoTable.EXTRA)));
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // SQL NULL becomes "" here, before the constructor's own null check runs.
        return c.isNull(index) ? "" : c.getString(index);
    }

    /**
     * An empty or malformed text gives DEFAULT_EXTRA.
     */
    public static Extra parseExtra(String json) {
        // TextUtils.isEmpty covers both null and "", so a NULL or blank EXTRA column falls back to
        // the shared default.
        if (TextUtils.isEmpty(json)) {
            return DEFAULT_EXTRA;
        }
        try {
            return new Extra(new JSONObject(json));
        } catch (JSONException e) {
            // Malformed text such as "{gloss" is quietly replaced by the default, so every value
            // in it reads as "" and every Attributes value takes its default.
            return DEFAULT_EXTRA;
        }
    }

    @Override
    public String toString() {
        // Prints only part of the fields; count, radius and hidden intensity are left out.
        return "PatternPaletteInfo{pattern=" + patternGuid + ", palette=" + paletteGuid + ", colorIndex=" + colorIndex
                + ", source=" + sourceType + ", colorIntensities=" + colorIntensities + ", extra=" + extra + "}";
    }

    /**
     * The extra values of a binding (gloss, shimmer, brow shape, line thickness...). Only values
     * that were given are kept; a missing one reads as "".
     */
    public static final class Extra {
        /**
         * No method of Extra changes this object; it is only read through get and toString.
         */
        private final JSONObject json;

        Extra(JSONObject json) {
            this.json = json;
        }

        public String get(String key) {
            // optString returns the fallback "" for a missing key, and a stored non-string value,
            // such as a number, comes back in its text form.
            return json.optString(key, "");
        }

        public String getGloss() {
            return get("gloss");
        }

        public String getShimmerColor() {
            return get("shimmerColor");
        }

        public String getShimmerIntensity() {
            return get("shimmerIntensity");
        }

        public String getShimmerDensity() {
            return get("shimmerDensity");
        }

        public String getShimmerGranularity() {
            return get("shimmerGranularity");
        }

        public String getBrowCurvature() {
            return get("browCurvature");
        }

        public String getBrowThickness() {
            return get("browThickness");
        }

        public String getBrowPositionX() {
            return get("browPositionX");
        }

        public String getBrowPositionY() {
            return get("browPositionY");
        }

        public String getBrowDefinition() {
            return get("browDefinition");
        }

        public String getOversizedRatio() {
            return get("oversizedRatio");
        }

        public String getBrowHeadLocation() {
            return get("browHeadLocation");
        }

        public String getBrowTailLocation() {
            return get("browTailLocation");
        }

        public String getThickness() {
            return get("thickness");
        }

        public String getSmoothness() {
            return get("smoothness");
        }

        public String getShineIntensities() {
            return get("shineIntensities");
        }

        public List<Integer> getShineIntensityList() {
            // Runs the "shineIntensities" text through toIntList, so a missing value gives an
            // empty list.
            return toIntList(getShineIntensities());
        }

        int getInt(String key, int defaultValue) {
            // Trims before parsing, so " 12 " gives 12; a missing key gives "", and that, like
            // "12.5" or "thin", fails tryParse and yields defaultValue.
            Integer value = Ints.tryParse(get(key).trim());
            return value == null ? defaultValue : value;
        }

        @Override
        public String toString() {
            return json.toString();
        }

        public static final class Builder {
            /**
             * Collects only the values given; build copies them out, so the Builder can keep being
             * used without changing an Extra it already returned.
             */
            private final JSONObject json = new JSONObject();

            public Builder gloss(String value) {
                return put("gloss", value);
            }

            public Builder shimmerColor(String value) {
                return put("shimmerColor", value);
            }

            public Builder shimmerIntensity(String value) {
                return put("shimmerIntensity", value);
            }

            public Builder shimmerDensity(String value) {
                return put("shimmerDensity", value);
            }

            public Builder shimmerGranularity(String value) {
                return put("shimmerGranularity", value);
            }

            public Builder browCurvature(String value) {
                return put("browCurvature", value);
            }

            public Builder browThickness(String value) {
                return put("browThickness", value);
            }

            public Builder browPositionX(String value) {
                return put("browPositionX", value);
            }

            public Builder browPositionY(String value) {
                return put("browPositionY", value);
            }

            public Builder browDefinition(String value) {
                return put("browDefinition", value);
            }

            public Builder oversizedRatio(String value) {
                return put("oversizedRatio", value);
            }

            public Builder browHeadLocation(String value) {
                return put("browHeadLocation", value);
            }

            public Builder browTailLocation(String value) {
                return put("browTailLocation", value);
            }

            public Builder thickness(String value) {
                return put("thickness", value);
            }

            public Builder smoothness(String value) {
                return put("smoothness", value);
            }

            public Builder shineIntensities(String value) {
                return put("shineIntensities", value);
            }

            private Builder put(String key, String value) {
                // Null or empty values are skipped and the key stays absent, so Extra.get reads it
                // as "", the same as never set; setting the same key twice with non-empty text
                // keeps the last value.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        // The JSONException is rethrown as an unchecked IllegalArgumentException,
                        // so the fluent setters need no throws clause.
                        throw new IllegalArgumentException(e);
                    }
                }
                return this;
            }

            public Extra build() {
                // Copies key by key into a new object; the values are Strings, so the copy shares
                // nothing the Builder can later change.
                JSONObject copy = new JSONObject();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    try {
                        copy.put(key, json.opt(key));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                return new Extra(copy);
            }
        }
    }

    /**
     * The numeric mask and line values of a binding. A curve value that was not given reads as
     * -1000 (aliasCurve2y: -1), meaning "use the template's value"; line values default to 0.
     */
    public static final class Attributes {
        private final Extra extra;

        public Attributes(Extra extra) {
            // A null extra is read as DEFAULT_EXTRA, so every getter below returns its default.
            this.extra = extra == null ? DEFAULT_EXTRA : extra;
        }

        public int getAliasCurve0x() {
            // For example, an extra of {"aliasCurve0x":"25"} gives 25 here, while getAliasCurve0y
            // finds no such key and gives -1000.
            return extra.getInt("aliasCurve0x", -1000);
        }

        public int getAliasCurve0y() {
            return extra.getInt("aliasCurve0y", -1000);
        }

        public int getAliasCurve1x() {
            return extra.getInt("aliasCurve1x", -1000);
        }

        public int getAliasCurve1y() {
            return extra.getInt("aliasCurve1y", -1000);
        }

        public int getAliasCurve2y() {
            return extra.getInt("aliasCurve2y", -1);
        }

        public int getSmoothCurve0x() {
            return extra.getInt("smoothCurve0x", -1000);
        }

        public int getSmoothCurve0y() {
            return extra.getInt("smoothCurve0y", -1000);
        }

        public int getLineThickness() {
            // Reads the same "thickness" key that Extra.getThickness returns as text: "3" gives 3,
            // while "3px" or a missing key gives 0.
            return extra.getInt("thickness", 0);
        }

        public int getLineSmoothness() {
            // Reads the "smoothness" key that Extra.getSmoothness returns as text, so text that is
            // not a whole number gives 0.
            return extra.getInt("smoothness", 0);
        }
    }
}
