/*
 * A lip liner style: an unmodifiable list of Liner objects, a list of record ids, and the
 * thickness, smoothness and feather of the line. transformRecords turns a list of palette records
 * into at most one id by applying a Guava Function to the whole list. Each Liner names a pattern,
 * a palette and a sub palette, the index of the colour it uses and its position.
 */
package com.pf.makeupcam.camera;

import com.google.common.base.Function;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lip liner effect: its liners (one per drawn line) and the line shape settings.
 */
public final class LipLinerEffect {

    private final List<Liner> liners;
    private final List<String> records;
    private final float thickness;
    private final float smoothness;
    private final float feather;

    public LipLinerEffect(List<Liner> liners, List<String> records, float thickness, float smoothness, float feather) {
        // Both lists are copied and wrapped, so later changes to the caller's lists do not reach
        // the effect; null gives an empty list.
        this.liners = liners == null ? Collections.<Liner>emptyList() : Collections.unmodifiableList(new ArrayList<>(liners));
        this.records = records == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(records));
        this.thickness = thickness;
        this.smoothness = smoothness;
        this.feather = feather;
    }

    public List<Liner> getLiners() { return liners; }
    public List<String> getRecords() { return records; }
    public float getThickness() { return thickness; }
    public float getSmoothness() { return smoothness; }
    public float getFeather() { return feather; }

    /**
     * Reduces the palette's records to the ids the engine takes: the key function is applied to the
     * whole record list. No records give no ids.
     */
    public static <T> List<String> transformRecords(List<T> records, Function<List<T>, String> keyFunction) {
        if (records == null || records.isEmpty()) {
            return Collections.emptyList();
        }
        // The function sees the whole list once, not each record, so it alone decides how the
        // records become a key.
        String key = keyFunction.apply(records);
        // The result has zero or one element and is empty when the function returns null. Example:
        // three records whose function gives one key yield a one-element list.
        return key == null ? Collections.<String>emptyList() : Collections.singletonList(key);
    }

    /**
     * One liner: the palette colour at colorIndex drawn at the pattern position.
     */
    public static final class Liner {
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final int colorIndex;
        private final int position;
        private final List<YMKPrimitiveData.Color> colors;

        public Liner(String patternGuid, String paletteGuid, String subPaletteGuid, int colorIndex, int position,
                     List<YMKPrimitiveData.Color> colors) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.colorIndex = colorIndex;
            this.position = position;
            // A null colour list becomes empty; a given list is stored as it is.
            this.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList() : colors;
        }

        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSubPaletteGuid() { return subPaletteGuid; }
        public int getColorIndex() { return colorIndex; }
        public int getPosition() { return position; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }
    }
}
