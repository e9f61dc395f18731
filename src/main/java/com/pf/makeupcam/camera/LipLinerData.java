/*
 * Lip liner data made from a LipLinerEffect style and separate line settings. build hands the
 * builder to the private constructor. That constructor turns each liner of the style into a
 * ColorEntry for LipLinerPayload and copies the thickness, smoothness, intensity, offsets and mode
 * from the builder. Settings left unset stay 0.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lip liner data built from effect parameters: the liners of the style as colour entries, with
 * the line settings.
 */
public final class LipLinerData extends LipLinerPayload {

    /**
     * Taken from the builder, not from the style's own thickness and smoothness.
     */
    private final float thickness;
    private final float smoothness;
    private final int intensity;
    private final int offsetX;
    private final int offsetY;
    private final int mode;

    private LipLinerData(Builder builder) {
        // The entries come from a static helper because the superclass constructor has to run
        // before any field of this class is set.
        super(toEntries(builder.style));
        thickness = builder.thickness;
        smoothness = builder.smoothness;
        intensity = builder.intensity;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        mode = builder.mode;
    }

    private static List<ColorEntry> toEntries(@Nullable LipLinerEffect style) {
        List<ColorEntry> entries = new ArrayList<>();
        // A null style gives no entries instead of failing.
        if (style != null) {
            // Makes one entry per liner, in the style's order; the liner's position is not carried
            // into the entry.
            for (LipLinerEffect.Liner liner : style.getLiners()) {
                entries.add(new ColorEntry(liner.getPatternGuid(), liner.getPaletteGuid(), liner.getSubPaletteGuid(),
                        liner.getColorIndex(), liner.getColors()));
            }
        }
        return entries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public float getThickness() { return thickness; }
    public float getSmoothness() { return smoothness; }
    public int getIntensity() { return intensity; }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public int getMode() { return mode; }

    public static final class Builder {
        @Nullable
        LipLinerEffect style;
        float thickness;
        float smoothness;
        int intensity;
        int offsetX;
        int offsetY;
        int mode;

        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        public Builder setStyle(@Nullable LipLinerEffect style) {
            this.style = style;
            return this;
        }

        public Builder setThickness(float thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder setSmoothness(float smoothness) {
            this.smoothness = smoothness;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public LipLinerData build() {
            return new LipLinerData(this);
        }
    }
}
