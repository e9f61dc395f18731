/*
 * Holds the per-dye options and the contrast and brightness of a still-photo hair dye. Builder
 * collects them, and build copies the option list into an unmodifiable one; applied is derived
 * from whether that list has any options. createOptions builds options from mask names and uses
 * the colour list only to limit how many there are. Each Option has fixed mask and palette
 * indexes, plus a SKU guid and palette id that can be set later.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hair dye settings of a still-photo edit: one option per dye (mask, palette, SKU) and the
 * contrast and brightness of the style.
 */
public final class HairDyeParams {

    private final List<Option> options;
    private final float contrast;
    private final float brightness;
    private final boolean applied;

    private HairDyeParams(Builder builder) {
        // The list is copied, so later changes to the builder's list do not reach the params; the
        // Option objects themselves are shared and stay mutable.
        options = Collections.unmodifiableList(new ArrayList<>(builder.options));
        contrast = builder.contrast;
        brightness = builder.brightness;
        // True exactly when at least one option was given.
        applied = !options.isEmpty();
    }

    public List<Option> getOptions() { return options; }
    public float getContrast() { return contrast; }
    public float getBrightness() { return brightness; }
    public boolean isApplied() { return applied; }

    /**
     * One option per mask name, paired with the colour at the same position; the option's palette
     * index is that position and its mask index its place among the masks.
     */
    public static List<Option> createOptions(List<String> maskNames, List<YMKPrimitiveData.MakeupColor> colors) {
        // Both lists must be non-null. Example: three mask names and two colours give options (m0,
        // 0, 0) and (m1, 1, 1); the third mask is left out, and the colours are not stored in the
        // options.
        int size = Math.min(maskNames.size(), colors.size());
        List<Option> options = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            options.add(new Option(maskNames.get(i), i, i));
        }
        return options;
    }

    public static final class Option {
        private final String maskName;
        private final int maskIndex;
        private final int paletteIndex;
        /**
         * Empty until setSkuGuid or setPaletteId is called.
         */
        private String skuGuid = "";
        private String paletteId = "";

        public Option(String maskName, int maskIndex, int paletteIndex) {
            this.maskName = maskName;
            this.maskIndex = maskIndex;
            this.paletteIndex = paletteIndex;
        }

        public String getMaskName() { return maskName; }
        public int getMaskIndex() { return maskIndex; }
        public int getPaletteIndex() { return paletteIndex; }

        public String getSkuGuid() { return skuGuid; }
        public void setSkuGuid(String skuGuid) { this.skuGuid = skuGuid; }

        public String getPaletteId() { return paletteId; }
        public void setPaletteId(String paletteId) { this.paletteId = paletteId; }
    }

    public static final class Builder {
        private List<Option> options = Collections.emptyList();
        /**
         * Contrast and brightness keep this fixed default when their setters are not called.
         */
        private float contrast = -1000F;
        private float brightness = -1000F;

        public Builder() {
        }

        public Builder setOptions(List<Option> options) {
            // A null list is kept as an empty one so the constructor can copy it.
            this.options = options == null ? Collections.<Option>emptyList() : options;
            return this;
        }

        public Builder setContrast(float contrast) {
            this.contrast = contrast;
            return this;
        }

        public Builder setBrightness(float brightness) {
            this.brightness = brightness;
            return this;
        }

        public HairDyeParams build() {
            return new HairDyeParams(this);
        }
    }
}
