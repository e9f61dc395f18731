package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * How a hair dye is laid over the hair: the blend strength in percent (0 to 100) and the share of
 * the hair it covers (0 to 1).
 */
@Keep
@KeepPublicClassMembers
public final class HairDyeEffectConfig {

    /** Full strength over all of the hair. */
    public static final HairDyeEffectConfig DEFAULT = builder().build();

    private final int blendStrength;
    private final float coverageRatio;

    private HairDyeEffectConfig(Builder builder) {
        blendStrength = builder.blendStrength;
        coverageRatio = builder.coverageRatio;
    }

    /** @return The blend strength, in percent. */
    public int getBlendStrength() {
        return blendStrength;
    }

    /** @return The share of the hair the dye covers, from 0 to 1. */
    public float getCoverageRatio() {
        return coverageRatio;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "HairDyeEffectConfig{blendStrength=" + blendStrength + ", coverageRatio=" + coverageRatio + '}';
    }

    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        int blendStrength = 100;
        float coverageRatio = 1F;

        Builder() {
        }

        /**
         * @param blendStrength The blend strength in percent, from 0 to 100.
         */
        public Builder setBlendStrength(int blendStrength) {
            this.blendStrength = blendStrength;
            return this;
        }

        /**
         * @param coverageRatio The share of the hair to cover, from 0 to 1.
         */
        public Builder setCoverageRatio(float coverageRatio) {
            this.coverageRatio = coverageRatio;
            return this;
        }

        public HairDyeEffectConfig build() {
            return new HairDyeEffectConfig(this);
        }
    }
}
