/*
 * Holds the eye shadow colour slots as an unmodifiable copy and resolves each slot to its palette
 * colour through ColorEntry.getColor; getSlotColors collects those colours for the slots that
 * resolve.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the camera applies for eye shadow: one entry per colour slot of the pattern.
 */
public class EyeShadowPayload {

    final List<ColorEntry> colorEntries;

    EyeShadowPayload(List<ColorEntry> colorEntries) {
        // Copying before wrapping keeps later changes to the caller's list out of this payload;
        // null gives an empty list.
        this.colorEntries = colorEntries == null ? Collections.<ColorEntry>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(colorEntries));
    }

    /**
     * Callers get the unmodifiable list and cannot change the entries through it.
     */
    public List<ColorEntry> getColorEntries() {
        return colorEntries;
    }

    /** The colours the slots use, in slot order; entries whose index is outside their colours are skipped. */
    public List<YMKPrimitiveData.Color> getSlotColors() {
        // For example, three entries whose indexes resolve, fall outside, and resolve give a list
        // of two colours, so positions in the result need not match slotIndex.
        List<YMKPrimitiveData.Color> colors = new ArrayList<>(colorEntries.size());
        for (ColorEntry entry : colorEntries) {
            YMKPrimitiveData.Color color = entry.getColor();
            if (color != null) {
                colors.add(color);
            }
        }
        return colors;
    }

    @Override
    public String toString() {
        return "EyeShadowPayload{colorEntries=" + colorEntries + '}';
    }

    /**
     * One colour slot: the palette colour at colorIndex fills pattern slot slotIndex.
     */
    public static final class ColorEntry {
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final int colorIndex;
        private final int slotIndex;
        private final List<YMKPrimitiveData.Color> colors;

        public ColorEntry(String patternGuid, String paletteGuid, String subPaletteGuid, int colorIndex,
                          int slotIndex, List<YMKPrimitiveData.Color> colors) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.colorIndex = colorIndex;
            this.slotIndex = slotIndex;
            // Unlike the payload's entry list, the colours are kept as passed, not copied; only
            // null is replaced by an empty list.
            this.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList() : colors;
        }

        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSubPaletteGuid() { return subPaletteGuid; }
        public int getColorIndex() { return colorIndex; }
        public int getSlotIndex() { return slotIndex; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }

        public YMKPrimitiveData.Color getColor() {
            // Bounds-checked: with two colours, indexes 0 and 1 return a colour, while -1 or 2
            // return null.
            return colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : null;
        }

        @Override
        public String toString() {
            // Leaves out the pattern GUID and the colours themselves.
            return "ColorEntry{paletteGuid=" + paletteGuid + ", subPaletteGuid=" + subPaletteGuid
                    + ", colorIndex=" + colorIndex + ", slotIndex=" + slotIndex + '}';
        }
    }
}
