/*
 * Holds the lip color values of one pattern/palette pair in the nested Entry. Entry's constructor
 * parses each gloss text of the binding's extra data to an int once, so the getters only return
 * stored fields.
 */
package com.torletro.youcammakeup.database.ymk.lipcolor;

import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.google.common.primitives.Ints;

/**
 * The lip color values of a pattern/palette pair.
 */
public final class LipColorInfo {
    private LipColorInfo() {
    }

    /**
     * The intensity of the palette's color and the gloss values of the binding's extra data
     * ("gloss", "glossSize", "glossSpread", "glossThreshold"; 0 when missing).
     */
    public static final class Entry {
        private final int intensity;
        private final int glossIntensity;
        private final int glossSize;
        private final int glossSpread;
        private final int glossThreshold;

        /**
         * Package-private, so entries are built inside this package, as LipColorDao does; the
         * intensity is stored as given.
         */
        Entry(int intensity, PatternPaletteInfo.Extra extra) {
            this.intensity = intensity;
            this.glossIntensity = toInt(extra.getGloss());
            this.glossSize = toInt(extra.get("glossSize"));
            this.glossSpread = toInt(extra.get("glossSpread"));
            this.glossThreshold = toInt(extra.get("glossThreshold"));
        }

        /**
         * The text is trimmed before parsing, so " 12 " gives 12. Text that is not a whole number,
         * such as "1.5" or "", gives 0, and so does a number too large for an int, such as
         * "99999999999".
         */
        private static int toInt(String value) {
            Integer i = Ints.tryParse(value.trim());
            return i == null ? 0 : i;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getGlossIntensity() {
            return glossIntensity;
        }

        public int getGlossSize() {
            return glossSize;
        }

        public int getGlossSpread() {
            return glossSpread;
        }

        public int getGlossThreshold() {
            return glossThreshold;
        }
    }
}
