/*
 * Turns the text fields of a ColorInfo and its extra JSON into ints, falling back to 0 wherever a
 * value is missing or unreadable. ColorInfoDao.getColorInfo builds these items through the
 * package-private constructor.
 */
package com.torletro.youcammakeup.database.ymk.color;

import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.google.common.primitives.Ints;
import com.pf.ymk.template.ColorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored colors read as numbers.
 */
public final class ColorRecords {
    private ColorRecords() {
    }

    /**
     * One palette color: its place in the palette (shade), its RGB value, intensity, shine and
     * glitter (shimmer) from the color's extra data, and the line values of its pattern binding.
     */
    public static final class Item {
        private final int shade;
        private final int color;
        private final int intensity;
        private final int shine;
        private final int glitter;
        private final int linerThickness;
        private final int linerSmoothness;

        Item(int shade, ColorInfo info, PatternPaletteInfo.Attributes attributes) {
            this.shade = shade;
            // A null info is parsed as "", which gives an empty object, so the optString lookups
            // below return "" and shine and glitter fall back to 0.
            JSONObject extra = parse(info == null ? "" : info.getExtra());
            this.color = info == null ? 0 : parseColor(info.getColor());
            this.intensity = info == null ? 0 : toInt(info.getIntensity(), 0);
            // A negative shine is clamped, so "-5" gives 0, while " 40 " gives 40.
            this.shine = Math.max(0, toInt(extra.optString("shine_intensity"), 0));
            // Boolean.parseBoolean accepts only "true" in any letter case, so glitter stays 0
            // unless is_shimmer says so, whatever shimmer_intensity holds.
            this.glitter = Boolean.parseBoolean(extra.optString("is_shimmer"))
                    ? Math.max(0, toInt(extra.optString("shimmer_intensity"), 0)) : 0;
            this.linerThickness = attributes.getLineThickness();
            this.linerSmoothness = attributes.getLineSmoothness();
        }

        private static JSONObject parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return new JSONObject();
            }
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private static int toInt(String value, int defaultValue) {
            // Ints.tryParse returns null for text that is not an integer or lies outside the int
            // range, and the default is used in that case.
            Integer i = value == null ? null : Ints.tryParse(value.trim());
            return i == null ? defaultValue : i;
        }

        /**
         * "FF0000" or "#FF0000" gives 0xFF0000; unreadable text gives 0.
         */
        private static int parseColor(String hex) {
            String value = hex == null ? "" : hex.trim();
            if (value.startsWith("#")) {
                value = value.substring(1);
            }
            try {
                // Parsing as a long and then casting keeps all 32 bits of an eight-digit value:
                // "80FF0000" gives 2164195328, which becomes -2130771968.
                return (int) Long.parseLong(value, 16);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getShade() {
            return shade;
        }

        public int getColor() {
            return color;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getShine() {
            return shine;
        }

        public int getGlitter() {
            return glitter;
        }

        public int getLinerThickness() {
            return linerThickness;
        }

        public int getLinerSmoothness() {
            return linerSmoothness;
        }
    }
}
