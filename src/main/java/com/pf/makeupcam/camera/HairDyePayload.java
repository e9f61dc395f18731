/*
 * Holds the hair dye entries the camera applies, with a blend strength and a coverage ratio. The
 * constructor copies entries into an unmodifiable list, while each Entry keeps mutable intensity,
 * shine and SKU fields. Builder either takes entries directly or starts from an existing payload
 * with new intensities. In that case it copies each entry, so the source payload's entries are not
 * changed. createEntries pairs palette guids with colours to make entries whose intensity comes
 * from the colour.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the camera applies for hair dye: one entry per dye colour, the blend strength (0..1) and
 * the share of the hair the dye covers.
 */
public class HairDyePayload {

    final List<Entry> entries;
    final float blendStrength;
    final float coverageRatio;

    /**
     * The wildcard type lets subclasses pass lists of Entry subtypes such as HairDyeData.Dye; null
     * becomes an empty list.
     */
    HairDyePayload(List<? extends Entry> entries, float blendStrength, float coverageRatio) {
        this.entries = entries == null ? Collections.<Entry>emptyList()
                : Collections.unmodifiableList(new ArrayList<Entry>(entries));
        this.blendStrength = blendStrength;
        this.coverageRatio = coverageRatio;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public float getBlendStrength() {
        return blendStrength;
    }

    public float getCoverageRatio() {
        return coverageRatio;
    }

    /**
     * One entry per palette guid, paired by position with the colours. The shorter list decides
     * how many entries there are.
     */
    public static List<Entry> createEntries(List<String> paletteGuids, List<YMKPrimitiveData.Color> colors) {
        // Both lists must be non-null. Example: three palette guids and two colours give two
        // entries, each with its colour's intensity and shine 0.
        int size = Math.min(paletteGuids.size(), colors.size());
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            YMKPrimitiveData.Color color = colors.get(i);
            entries.add(new Entry(paletteGuids.get(i), color, color.getIntensity(), 0));
        }
        return entries;
    }

    /**
     * One dye colour: the palette it comes from, the colour, its intensity and shine (0..100) and
     * the SKU it belongs to.
     */
    public static class Entry {
        private final String paletteGuid;
        private final YMKPrimitiveData.Color color;
        private int intensity;
        private int shine;
        /**
         * Empty until set; the copy constructor carries both SKU guids over.
         */
        private String skuGuid = "";
        private String skuItemGuid = "";

        public Entry(String paletteGuid, YMKPrimitiveData.Color color, int intensity, int shine) {
            this.paletteGuid = paletteGuid;
            this.color = color;
            this.intensity = intensity;
            this.shine = shine;
        }

        Entry(Entry other) {
            // The colour object is shared with the source entry, while intensity, shine and both
            // SKU guids are copied as values, so setters on the copy leave the source alone.
            this(other.paletteGuid, other.color, other.intensity, other.shine);
            skuGuid = other.skuGuid;
            skuItemGuid = other.skuItemGuid;
        }

        public String getPaletteGuid() { return paletteGuid; }
        public YMKPrimitiveData.Color getColor() { return color; }

        public int getIntensity() { return intensity; }
        public void setIntensity(int intensity) { this.intensity = intensity; }

        public int getShine() { return shine; }
        public void setShine(int shine) { this.shine = shine; }

        public String getSkuGuid() { return skuGuid; }
        public void setSkuGuid(String skuGuid) { this.skuGuid = skuGuid; }

        public String getSkuItemGuid() { return skuItemGuid; }
        public void setSkuItemGuid(String skuItemGuid) { this.skuItemGuid = skuItemGuid; }
    }

    public static class Builder {
        List<? extends Entry> entries = Collections.emptyList();
        float blendStrength = 1F;
        float coverageRatio = 1F;

        public Builder() {
        }

        public Builder setEntries(List<? extends Entry> entries) {
            // A null list is allowed here because the payload constructor turns it into an empty
            // list.
            this.entries = entries;
            return this;
        }

        public Builder setBlendStrength(float blendStrength) {
            this.blendStrength = blendStrength;
            return this;
        }

        public Builder setCoverageRatio(float coverageRatio) {
            this.coverageRatio = coverageRatio;
            return this;
        }

        /**
         * Starts from the given payload with new intensities, paired by position; entries beyond
         * the intensities keep theirs.
         */
        public Builder from(HairDyePayload payload, int[] intensities) {
            // Each entry is copied before its intensity changes, because Entry is mutable and the
            // payload's own list holds the original objects.
            List<Entry> copy = new ArrayList<>(payload.entries.size());
            for (int i = 0; i < payload.entries.size(); i++) {
                Entry entry = new Entry(payload.entries.get(i));
                // Example: three entries and intensities [40, 70] give intensities 40, 70 and the
                // third entry's own; a null array keeps all of them.
                if (intensities != null && i < intensities.length) {
                    entry.setIntensity(intensities[i]);
                }
                copy.add(entry);
            }
            entries = copy;
            // Blend strength and coverage are taken from the payload, replacing any values set on
            // this builder before.
            blendStrength = payload.blendStrength;
            coverageRatio = payload.coverageRatio;
            return this;
        }

        public HairDyePayload build() {
            return new HairDyePayload(entries, blendStrength, coverageRatio);
        }
    }
}
