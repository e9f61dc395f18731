/*
 * Holds three template values that are fixed once built. Builder collects them, and build copies
 * its current values into a new TemplateParams. Each value starts at -1, so one the builder never
 * sets reads as -1 from its getter. A builder can be built more than once, and each build takes
 * the values it holds at that moment.
 */
package com.torletro.youcammakeup.domain.makeup.params;

import java.util.Collections;
import java.util.List;

/**
 * The intensity, radius and radius intensity a template gives an effect; -1 means "not set".
 */
public final class TemplateParams {
    private final int intensity;
    private final int radius;
    private final int radiusIntensity;

    /**
     * The constructor is package-private, so code outside this package gets an instance only
     * through Builder.build.
     */
    TemplateParams(Builder builder) {
        this.intensity = builder.intensity;
        this.radius = builder.radius;
        this.radiusIntensity = builder.radiusIntensity;
    }

    public int getIntensity() {
        return intensity;
    }

    /**
     * The intensity as a per-color list: one entry, or none when it is not set.
     */
    public List<Integer> getIntensities() {
        // Any negative value counts as not set here, not only -1: intensity 50 gives [50], while
        // -1 or -5 gives an empty list.
        return intensity >= 0 ? Collections.singletonList(intensity) : Collections.<Integer>emptyList();
    }

    public int getRadius() {
        return radius;
    }

    public int getRadiusIntensity() {
        return radiusIntensity;
    }

    public static final class Builder {
        int intensity = -1;
        int radius = -1;
        int radiusIntensity = -1;

        public Builder() {
        }

        public Builder intensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder radiusIntensity(int radiusIntensity) {
            this.radiusIntensity = radiusIntensity;
            return this;
        }

        public TemplateParams build() {
            return new TemplateParams(this);
        }
    }
}
