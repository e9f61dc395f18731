/*
 * Holds the lip liner colour entries the camera applies, copied at construction into an
 * unmodifiable list. Each ColorEntry names the pattern, palette and sub palette of one liner, with
 * its colour list and the index of the colour it uses.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the camera applies for lip liner: one colour entry per liner.
 */
public class LipLinerPayload {

    final List<ColorEntry> colorEntries;

    LipLinerPayload(List<ColorEntry> colorEntries) {
        // The copy keeps later changes to the given list out of the payload; a null list gives no
        // entries.
        this.colorEntries = colorEntries == null ? Collections.<ColorEntry>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(colorEntries));
    }

    public List<ColorEntry> getColorEntries() {
        return colorEntries;
    }

    public static final class ColorEntry {
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final int colorIndex;
        private final List<YMKPrimitiveData.Color> colors;

        public ColorEntry(String patternGuid, String paletteGuid, String subPaletteGuid, int colorIndex,
                          List<YMKPrimitiveData.Color> colors) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.colorIndex = colorIndex;
            // A null colour list becomes empty, so callers can read colours without a null check.
            this.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList() : colors;
        }

        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSubPaletteGuid() { return subPaletteGuid; }
        public int getColorIndex() { return colorIndex; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }
    }
}
