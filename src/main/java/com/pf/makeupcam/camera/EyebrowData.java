/*
 * Holds one eyebrow mode plus six shape values as an immutable object filled in from its Builder.
 * A fresh builder starts at art mode with every value 0. Its setters chain and store values
 * unchecked, a null mode included.
 */
package com.pf.makeupcam.camera;

import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;

/**
 * Eyebrow data for the camera: the eyebrow mode and shape settings.
 */
public final class EyebrowData {
    private final UIEyebrowMode mode;
    private final int curvature;
    private final int intensity;
    private final int thickness;
    private final int definition;
    private final int offset;
    private final int scale;

    /**
     * Copies the builder's current values, so the builder can keep being changed and built again
     * without altering data already built.
     */
    private EyebrowData(Builder builder) {
        mode = builder.mode;
        curvature = builder.curvature;
        intensity = builder.intensity;
        thickness = builder.thickness;
        definition = builder.definition;
        offset = builder.offset;
        scale = builder.scale;
    }

    public UIEyebrowMode getMode() { return mode; }
    public int getCurvature() { return curvature; }
    public int getIntensity() { return intensity; }
    public int getThickness() { return thickness; }
    public int getDefinition() { return definition; }
    public int getOffset() { return offset; }
    public int getScale() { return scale; }

    public static final class Builder {
        /**
         * Art mode is the default mode; the int fields start at 0, as Java fields do.
         */
        UIEyebrowMode mode = UIEyebrowMode.EYEBROW_ART_MODE;
        int curvature;
        int intensity;
        int thickness;
        int definition;
        int offset;
        int scale;

        public Builder() {
        }

        public Builder setMode(UIEyebrowMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setCurvature(int value) {
            curvature = value;
            return this;
        }

        public Builder setIntensity(int value) {
            intensity = value;
            return this;
        }

        public Builder setThickness(int value) {
            thickness = value;
            return this;
        }

        public Builder setDefinition(int value) {
            definition = value;
            return this;
        }

        public Builder setOffset(int value) {
            offset = value;
            return this;
        }

        public Builder setScale(int value) {
            scale = value;
            return this;
        }

        /**
         * Each call returns a new object; calling it twice with no setter in between gives two
         * equal but separate objects.
         */
        public EyebrowData build() {
            return new EyebrowData(this);
        }
    }
}
