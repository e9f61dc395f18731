/*
 * Holds one effect row as ten strings and converts it between a database row, a builder and two
 * parsed views. Rows come in through fromCursor or PresetEffect.Builder and go out through
 * toContentValues, which writes the stored strings back unchanged. The style and extra columns
 * hold JSON text. getStyle and getExtra parse that text again on each call into Style and Extra
 * objects with final fields, where missing or unreadable keys take sentinel defaults, mostly -1.
 * Style.toJson and Extra.toJson go the other way, producing JSON objects with the same keys that
 * fromJson reads.
 */
package com.pf.ymk.template;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One effect of a look (EffectInfo table): the pattern it draws, its colors (a ColorInfo group),
 * its style (intensities, brow tuning) and extra data (palette, mask index, position...).
 */
public class PresetEffect {
    private final String guid;
    private final String lookGuid;
    private final String patternGuid;
    private final String effectType;
    private final String colorsGuid;
    /**
     * Kept as text so the row is written back exactly as it was read; getColorCount converts it
     * only when asked.
     */
    private final String colorCount;
    /**
     * Never empty: the constructor stores "{}" for null or empty input, so the stored value is
     * always usable as JSON object text.
     */
    private final String style;
    private final String patternIndex;
    /**
     * Follows the same "{}" rule as style and is parsed by Extra.fromJson.
     */
    private final String extra;
    private final String styleGuid;

    /**
     * Package-private, so code elsewhere creates instances through Builder or fromCursor. Every
     * string except style and extra goes through ColorInfo.nullToEmpty, while those two fall back
     * to "{}".
     */
    PresetEffect(String guid, String lookGuid, String patternGuid, String effectType, String colorsGuid, String colorCount,
                 String style, String patternIndex, String extra, String styleGuid) {
        this.guid = ColorInfo.nullToEmpty(guid);
        this.lookGuid = ColorInfo.nullToEmpty(lookGuid);
        this.patternGuid = ColorInfo.nullToEmpty(patternGuid);
        this.effectType = ColorInfo.nullToEmpty(effectType);
        this.colorsGuid = ColorInfo.nullToEmpty(colorsGuid);
        this.colorCount = ColorInfo.nullToEmpty(colorCount);
        this.style = style == null || style.isEmpty() ? "{}" : style;
        this.patternIndex = ColorInfo.nullToEmpty(patternIndex);
        this.extra = extra == null || extra.isEmpty() ? "{}" : extra;
        this.styleGuid = ColorInfo.nullToEmpty(styleGuid);
    }

    public String getGuid() {
        return guid;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    /**
     * The template section of the effect (its effect_type).
     */
    public String getEffectType() {
        return effectType;
    }

    public String getColorsGuid() {
        return colorsGuid;
    }

    /**
     * Parsed on every call by TemplateConsts.toIntOrDefault: "3" gives 3, "2.7" gives 2 because
     * the fraction is dropped, and "" or unreadable text gives 0.
     */
    public int getColorCount() {
        return TemplateConsts.toIntOrDefault(colorCount, 0);
    }

    /**
     * Builds a new Style from the stored JSON each time, so repeated calls repeat the parse. A
     * malformed style yields a Style with every field at its default instead of an exception.
     */
    public Style getStyle() {
        return Style.fromJson(style);
    }

    public String getStyleJson() {
        return style;
    }

    /**
     * Uses the same conversion as getColorCount: blank or unreadable text gives 0, and fractional
     * text is truncated.
     */
    public int getPatternIndex() {
        return TemplateConsts.toIntOrDefault(patternIndex, 0);
    }

    /**
     * Parses again on each call, like getStyle; a malformed extra gives an Extra with all
     * defaults.
     */
    public Extra getExtra() {
        return Extra.fromJson(extra);
    }

    public String getExtraJson() {
        return extra;
    }

    public String getStyleGuid() {
        return styleGuid;
    }

    /**
     * Writes the raw stored strings, so colorCount and patternIndex stay text, and style and extra
     * are written as "{}" when they were given empty. Each field goes under the Contract column
     * that fromCursor reads back.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.EffectInfoTable.GUID, guid);
        values.put(Contract.EffectInfoTable.LOOK_GUID, lookGuid);
        values.put(Contract.EffectInfoTable.PATTERN_GUID, patternGuid);
        values.put(Contract.EffectInfoTable.EFFECT_TYPE, effectType);
        values.put(Contract.EffectInfoTable.COLORS_GUID, colorsGuid);
        values.put(Contract.EffectInfoTable.COLOR_COUNT, colorCount);
        values.put(Contract.EffectInfoTable.STYLE, style);
        values.put(Contract.EffectInfoTable.PATTERN_INDEX, patternIndex);
        values.put(Contract.EffectInfoTable.EXTRA_DATA, extra);
        values.put(Contract.EffectInfoTable.STYLE_GUID, styleGuid);
        return values;
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Every column
     * is read as a string through ColorInfo.string and then normalized by the constructor.
     */
    public static PresetEffect fromCursor(Cursor c) {
        return new PresetEffect(
                ColorInfo.string(c, Contract.EffectInfoTable.GUID),
                ColorInfo.string(c, Contract.EffectInfoTable.LOOK_GUID),
                ColorInfo.string(c, Contract.EffectInfoTable.PATTERN_GUID),
                ColorInfo.string(c, Contract.EffectInfoTable.EFFECT_TYPE),
                ColorInfo.string(c, Contract.EffectInfoTable.COLORS_GUID),
                ColorInfo.string(c, Contract.EffectInfoTable.COLOR_COUNT),
                ColorInfo.string(c, Contract.EffectInfoTable.STYLE),
                ColorInfo.string(c, Contract.EffectInfoTable.PATTERN_INDEX),
                ColorInfo.string(c, Contract.EffectInfoTable.EXTRA_DATA),
                ColorInfo.string(c, Contract.EffectInfoTable.STYLE_GUID));
    }

    /**
     * The four constructor arguments are the required identity fields; the rest default to "".
     * Since style and extra start empty, calling build() without style() or extra() gives an
     * effect whose style and extra are "{}".
     */
    public static final class Builder {
        private final String guid;
        private final String lookGuid;
        private final String patternGuid;
        private final String effectType;
        private String colorsGuid = "";
        private String colorCount = "";
        private String style = "";
        private String patternIndex = "";
        private String extra = "";
        private String styleGuid = "";

        public Builder(String guid, String lookGuid, String patternGuid, String effectType) {
            this.guid = guid;
            this.lookGuid = lookGuid;
            this.patternGuid = patternGuid;
            this.effectType = effectType;
        }

        /**
         * Sets both values at once; the count is passed as text and only getColorCount parses it.
         */
        public Builder colors(String colorsGuid, String colorCount) {
            this.colorsGuid = colorsGuid;
            this.colorCount = colorCount;
            return this;
        }

        public Builder style(String style) {
            this.style = style;
            return this;
        }

        public Builder patternIndex(String patternIndex) {
            this.patternIndex = patternIndex;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder styleGuid(String styleGuid) {
            this.styleGuid = styleGuid;
            return this;
        }

        /**
         * The values go through the same constructor normalization as in fromCursor, so a style or
         * extra left null or empty becomes "{}".
         */
        public PresetEffect build() {
            return new PresetEffect(guid, lookGuid, patternGuid, effectType, colorsGuid, colorCount, style, patternIndex,
                    extra, styleGuid);
        }
    }

    /**
     * Intensities and eyebrow tuning of a look effect. Brow values of -1000 mean "not set".
     */
    public static final class Style {
        public final int intensity;
        public final int shineIntensity;
        public final int radius;
        public final int browDefinition;
        public final int browCurvature;
        public final int browThickness;
        public final int browPositionX;
        public final int browPositionY;
        public final int browHeadLocation;
        public final int browTailLocation;

        /**
         * Copies the builder's values, so later changes to the builder do not affect this Style.
         */
        Style(Builder b) {
            intensity = b.intensity;
            shineIntensity = b.shineIntensity;
            radius = b.radius;
            browDefinition = b.browDefinition;
            browCurvature = b.browCurvature;
            browThickness = b.browThickness;
            browPositionX = b.browPositionX;
            browPositionY = b.browPositionY;
            browHeadLocation = b.browHeadLocation;
            browTailLocation = b.browTailLocation;
        }

        /**
         * Writes the keys that fromJson reads, so fromJson(toJson().toString()) gives back the
         * same values.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("intensity", intensity);
                json.put("shine_intensity", shineIntensity);
                json.put("radius", radius);
                json.put("brow_definition", browDefinition);
                json.put("brow_curvature", browCurvature);
                json.put("brow_thickness", browThickness);
                json.put("brow_position_x", browPositionX);
                json.put("brow_position_y", browPositionY);
                json.put("brow_head_location", browHeadLocation);
                json.put("brow_tail_location", browTailLocation);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }

        /**
         * Missing keys take the same defaults as Style.Builder: -1 for intensity, shine intensity,
         * radius and brow definition, and -1000 for the other six brow values. Example:
         * {"intensity":60} gives intensity 60, shineIntensity -1 and browCurvature -1000.
         */
        public static Style fromJson(String text) {
            JSONObject o;
            try {
                // Null or empty text is treated as an empty object. Text that fails to parse is
                // replaced by an empty object in the catch below, so bad input yields defaults
                // instead of an exception.
                o = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
            } catch (JSONException e) {
                o = new JSONObject();
            }
            // optInt also accepts numeric text and truncates doubles, so "60" and 60.9 both give
            // 60.
            return new Builder()
                    .intensity(o.optInt("intensity", -1))
                    .shineIntensity(o.optInt("shine_intensity", -1))
                    .radius(o.optInt("radius", -1))
                    .brow(o.optInt("brow_definition", -1), o.optInt("brow_curvature", -1000),
                            o.optInt("brow_thickness", -1000), o.optInt("brow_position_x", -1000),
                            o.optInt("brow_position_y", -1000), o.optInt("brow_head_location", -1000),
                            o.optInt("brow_tail_location", -1000))
                    .build();
        }

        /**
         * The field defaults are the same "not set" sentinels that fromJson uses, so a Style built
         * without any setters equals one parsed from "{}".
         */
        public static final class Builder {
            int intensity = -1;
            int shineIntensity = -1;
            int radius = -1;
            int browDefinition = -1;
            int browCurvature = -1000;
            int browThickness = -1000;
            int browPositionX = -1000;
            int browPositionY = -1000;
            int browHeadLocation = -1000;
            int browTailLocation = -1000;

            public Builder intensity(int value) {
                intensity = value;
                return this;
            }

            public Builder shineIntensity(int value) {
                shineIntensity = value;
                return this;
            }

            public Builder radius(int value) {
                radius = value;
                return this;
            }

            /**
             * All seven brow values are set at once, in this argument order. fromJson passes them
             * in the same order, so reordering these parameters would silently move values between
             * fields.
             */
            public Builder brow(int definition, int curvature, int thickness, int positionX, int positionY,
                                int headLocation, int tailLocation) {
                browDefinition = definition;
                browCurvature = curvature;
                browThickness = thickness;
                browPositionX = positionX;
                browPositionY = positionY;
                browHeadLocation = headLocation;
                browTailLocation = tailLocation;
                return this;
            }

            public Style build() {
                return new Style(this);
            }
        }
    }

    /**
     * Where and how a look effect is drawn: palette, global intensity, colored mask index, mask
     * position, foundation mode, mask/palette color index, hair SKU set, ombre, textures and
     * liner thickness/smoothness.
     */
    public static final class Extra {
        public final String paletteGuid;
        /**
         * Kept as a float. It is written to JSON as a double and read back from a double, and
         * defaults to 0 when absent.
         */
        public final float version;
        public final int globalIntensity;
        public final int coloredMaskIndex;
        public final String position;
        public final String foundationIntensityMode;
        public final int patternMaskIndex;
        public final int paletteColorIndex;
        public final String skuSet;
        public final String ombreRange;
        public final String ombreLineOffset;
        /**
         * Holds the builder's own copy, not the list the caller passed to Builder.textures. When
         * no textures were set, it is the immutable list from Collections.emptyList.
         */
        public final List<String> textures;
        public final int thickness;
        public final int smoothness;

        /**
         * Copies each builder field, including the textures list reference, so the builder and
         * this Extra hold the same list object.
         */
        Extra(Builder b) {
            paletteGuid = b.paletteGuid;
            version = b.version;
            globalIntensity = b.globalIntensity;
            coloredMaskIndex = b.coloredMaskIndex;
            position = b.position;
            foundationIntensityMode = b.foundationIntensityMode;
            patternMaskIndex = b.patternMaskIndex;
            paletteColorIndex = b.paletteColorIndex;
            skuSet = b.skuSet;
            ombreRange = b.ombreRange;
            ombreLineOffset = b.ombreLineOffset;
            textures = b.textures;
            thickness = b.thickness;
            smoothness = b.smoothness;
        }

        /**
         * Writes the keys that fromJson reads; textures become a JSON array of strings.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("palette_guid", paletteGuid);
                // The float is widened to double for put. A NaN or infinite version makes put
                // throw JSONException, which surfaces as the IllegalStateException below.
                json.put("version", (double) version);
                json.put("global_intensity", globalIntensity);
                json.put("colored_mask_index", coloredMaskIndex);
                json.put("position", position);
                json.put("foundation_intensity_mode", foundationIntensityMode);
                json.put("pattern_mask_index", patternMaskIndex);
                json.put("palette_color_index", paletteColorIndex);
                json.put("sku_set", skuSet);
                json.put("ombre_range", ombreRange);
                json.put("ombre_line_offset", ombreLineOffset);
                json.put("textures", new JSONArray(textures));
                json.put("thickness", thickness);
                json.put("smoothness", smoothness);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }

        /**
         * Parses leniently, like Style.fromJson: bad or empty text gives an Extra with all
         * defaults. Missing string keys give "" through optString, missing int keys give -1, and a
         * missing version gives 0. Example: {"thickness":3,"textures":["a","b"]} yields thickness
         * 3, textures [a, b], smoothness -1 and position "".
         */
        public static Extra fromJson(String text) {
            JSONObject o;
            try {
                o = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
            } catch (JSONException e) {
                o = new JSONObject();
            }
            List<String> textures = new ArrayList<>();
            // optJSONArray returns null when the key is absent or is not an array, so a non-array
            // textures value leaves the list empty instead of failing.
            JSONArray array = o.optJSONArray("textures");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is taken as text with optString, so non-string entries are
                    // stored in their string form.
                    textures.add(array.optString(i));
                }
            }
            return new Builder()
                    .paletteGuid(o.optString("palette_guid"))
                    .version((float) o.optDouble("version", 0))
                    .globalIntensity(o.optInt("global_intensity", -1))
                    .coloredMaskIndex(o.optInt("colored_mask_index", -1))
                    .position(o.optString("position"))
                    .foundationIntensityMode(o.optString("foundation_intensity_mode"))
                    .patternMaskIndex(o.optInt("pattern_mask_index", -1))
                    .paletteColorIndex(o.optInt("palette_color_index", -1))
                    .skuSet(o.optString("sku_set"))
                    .ombreRange(o.optString("ombre_range"))
                    .ombreLineOffset(o.optString("ombre_line_offset"))
                    .textures(textures)
                    .thickness(o.optInt("thickness", -1))
                    .smoothness(o.optInt("smoothness", -1))
                    .build();
        }

        /**
         * The defaults match those fromJson uses for missing keys; version starts at 0 as the
         * float field's initial value.
         */
        public static final class Builder {
            String paletteGuid = "";
            float version;
            int globalIntensity = -1;
            int coloredMaskIndex = -1;
            String position = "";
            String foundationIntensityMode = "";
            int patternMaskIndex = -1;
            int paletteColorIndex = -1;
            String skuSet = "";
            String ombreRange = "";
            String ombreLineOffset = "";
            List<String> textures = Collections.emptyList();
            int thickness = -1;
            int smoothness = -1;

            /**
             * The String setters pass their value through ColorInfo.nullToEmpty, while the int and
             * float setters store values as given, negatives included.
             */
            public Builder paletteGuid(String value) {
                paletteGuid = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder version(float value) {
                version = value;
                return this;
            }

            public Builder globalIntensity(int value) {
                globalIntensity = value;
                return this;
            }

            public Builder coloredMaskIndex(int value) {
                coloredMaskIndex = value;
                return this;
            }

            public Builder position(String value) {
                position = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder foundationIntensityMode(String value) {
                foundationIntensityMode = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder patternMaskIndex(int value) {
                patternMaskIndex = value;
                return this;
            }

            public Builder paletteColorIndex(int value) {
                paletteColorIndex = value;
                return this;
            }

            public Builder skuSet(String value) {
                skuSet = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder ombreRange(String value) {
                ombreRange = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder ombreLineOffset(String value) {
                ombreLineOffset = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder textures(List<String> value) {
                // Copies the argument so that later changes to the caller's list do not reach the
                // Extra; null gives an immutable empty list.
                textures = value == null ? Collections.<String>emptyList() : new ArrayList<>(value);
                return this;
            }

            public Builder thickness(int value) {
                thickness = value;
                return this;
            }

            public Builder smoothness(int value) {
                smoothness = value;
                return this;
            }

            /**
             * Each call creates a new Extra, but Extras built from the same builder share its
             * textures list.
             */
            public Extra build() {
                return new Extra(this);
            }
        }
    }
}
