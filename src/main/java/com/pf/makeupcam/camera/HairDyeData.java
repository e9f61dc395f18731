/*
 * Hair dye data where each dye is identified by a colour guid instead of a colour object, plus two
 * ombre values. createDyes pairs the guids with intensities and shines by position, and Builder
 * collects the dyes and ombre values. build passes the dyes to HairDyePayload with blend strength
 * and coverage both fixed at 1.
 */
package com.pf.makeupcam.camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hair dye data built from effect parameters: the dyes and the ombre settings.
 */
public final class HairDyeData extends HairDyePayload {

    private final int ombreRange;
    private final int ombreLineOffset;

    private HairDyeData(List<Dye> dyes, int ombreRange, int ombreLineOffset) {
        // Blend strength and coverage ratio are always 1 for this data; only the dyes vary.
        super(dyes, 1F, 1F);
        this.ombreRange = ombreRange;
        this.ombreLineOffset = ombreLineOffset;
    }

    public int getOmbreRange() { return ombreRange; }
    public int getOmbreLineOffset() { return ombreLineOffset; }

    /**
     * One dye per colour guid, with the intensity and shine at the same position (0 when the list
     * is shorter).
     */
    public static List<Dye> createDyes(List<String> colorGuids, List<Integer> intensities, List<Integer> shines) {
        // No guids give no dyes, whatever the other lists hold.
        if (colorGuids == null) {
            return Collections.emptyList();
        }
        List<Dye> dyes = new ArrayList<>(colorGuids.size());
        for (int i = 0; i < colorGuids.size(); i++) {
            // Example: guids [a, b, c], intensities [50, 60] and shines null give dyes (a, 50, 0),
            // (b, 60, 0) and (c, 0, 0).
            int intensity = intensities != null && i < intensities.size() ? intensities.get(i) : 0;
            int shine = shines != null && i < shines.size() ? shines.get(i) : 0;
            dyes.add(new Dye(colorGuids.get(i), intensity, shine));
        }
        return dyes;
    }

    /** A dye identified by its colour guid. */
    public static final class Dye extends Entry {
        public Dye(String colorGuid, int intensity, int shine) {
            // The colour guid is stored in the palette guid slot of Entry and the colour is null,
            // so getColor on a dye returns null.
            super(colorGuid, null, intensity, shine);
        }

        public String getColorGuid() {
            return getPaletteGuid();
        }
    }

    public static final class Builder {
        private List<Dye> dyes = Collections.emptyList();
        private int ombreRange;
        private int ombreLineOffset;

        public Builder() {
        }

        public Builder setDyes(List<Dye> dyes) {
            // A null list becomes empty, so build never passes null.
            this.dyes = dyes == null ? Collections.<Dye>emptyList() : dyes;
            return this;
        }

        public Builder setOmbreRange(int value) {
            ombreRange = value;
            return this;
        }

        public Builder setOmbreLineOffset(int value) {
            ombreLineOffset = value;
            return this;
        }

        public HairDyeData build() {
            return new HairDyeData(dyes, ombreRange, ombreLineOffset);
        }
    }
}
