package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.pf.common.check.Checks;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Settings for how applied effects are drawn, given with the SKUs to apply. Only hair dye has
 * settings of its own.
 */
@Keep
@KeepPublicClassMembers
public final class EffectConfig {

    /** The settings used when none are given. */
    public static final EffectConfig DEFAULT = builder().build();

    @NonNull
    private final HairDyeEffectConfig hairDye;

    private EffectConfig(Builder builder) {
        hairDye = builder.hairDye;
    }

    /** @return The hair dye settings; {@link HairDyeEffectConfig#DEFAULT} when none were set. */
    @NonNull
    public HairDyeEffectConfig getHairDye() {
        return hairDye;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "EffectConfig{hairDye=" + hairDye + '}';
    }

    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        HairDyeEffectConfig hairDye = HairDyeEffectConfig.DEFAULT;

        Builder() {
        }

        public Builder setHairDye(@NonNull HairDyeEffectConfig hairDye) {
            this.hairDye = Checks.checkNotNull(hairDye, "hairDye can't be null");
            return this;
        }

        public EffectConfig build() {
            return new EffectConfig(this);
        }
    }
}
