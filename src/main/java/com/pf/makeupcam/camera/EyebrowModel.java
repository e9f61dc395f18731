/*
 * Groups the eyebrow shape settings as an immutable value: eight integer levels and two flags, set
 * once through the constructor and read through getters.
 */
package com.pf.makeupcam.camera;

/**
 * The eyebrow model's shape settings: colour levels of the brow and how its mask is placed.
 */
public final class EyebrowModel {

    /**
     * Private constructors here and in Shape leave both as namespaces only; Settings is the sole
     * type meant to be created.
     */
    private EyebrowModel() {
    }

    public static final class Shape {

        private Shape() {
        }

        public static final class Settings {
            private final int lightness;
            private final int saturation;
            private final int darkness;
            private final int coverage;
            private final int softness;
            private final int opacity;
            private final int tint;
            private final int shade;
            /**
             * Stored as given; nothing in this class applies the mirroring or flipping.
             */
            private final boolean mirrored;
            private final boolean flipped;

            /**
             * The eight int parameters share a type, so passing two of them in the wrong order
             * compiles without error. None of them are range-checked, and the two flags come last.
             */
            public Settings(int lightness, int saturation, int darkness, int coverage, int softness,
                            int opacity, int tint, int shade, boolean mirrored, boolean flipped) {
                this.lightness = lightness;
                this.saturation = saturation;
                this.darkness = darkness;
                this.coverage = coverage;
                this.softness = softness;
                this.opacity = opacity;
                this.tint = tint;
                this.shade = shade;
                this.mirrored = mirrored;
                this.flipped = flipped;
            }

            public int getLightness() { return lightness; }
            public int getSaturation() { return saturation; }
            public int getDarkness() { return darkness; }
            public int getCoverage() { return coverage; }
            public int getSoftness() { return softness; }
            public int getOpacity() { return opacity; }
            public int getTint() { return tint; }
            public int getShade() { return shade; }
            public boolean isMirrored() { return mirrored; }
            public boolean isFlipped() { return flipped; }
        }
    }
}
