package com.renvivel.mcsdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.pf.common.check.Checks;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * EffectID defines the makeup type and effect properties. If the sku item, sub-sku option and the
 * sub-sku item options have no such property, we will mark it as {@link #INVALID_ID}.
 *
 */

@Keep
@KeepPublicClassMembers
public final class MakeupEffectID {

    /**
     * Stored in place of any null or empty guid field. The builder setters turn it back into "" in
     * any letter case, so copying an ID through toBuilder keeps its values.
     */
    public static final String INVALID_ID = "N/A";

    final MakeupEffect type;
    final String skuSetGuid;
    final String skuGuid;
    final String skuItemGuid;
    final String subItemGuid;
    final String subSubItemGuid;
    final List<Integer> intensities;
    final List<YMKPrimitiveData.Color> colors;
    final EffectConfig effectConfig;

    /**
     * Read from the global configuration when the ID is created. Changing the configuration later
     * does not affect existing IDs.
     */
    private final Configuration.EyeShadowFormat eyeShadowFormat = MakeupLib.configuration.eyeShadowFormat;

    /**
     * @param mode BeautyMode of the effect
     * @param intensities Intensities of the effect
     */
    /* package */ MakeupEffectID(@NonNull final BeautyMode mode, @NonNull final List<Integer> intensities) {
        // Uses ItemSubType.NONE, so EYE_LASHES becomes MASCARA, and modes that only have subtyped
        // entries, such as FACE_CONTOUR, throw.
        this(builder(MakeupEffect.fromModeAndSubType(mode, ItemSubType.NONE))
                     .setIntensities(intensities));
    }

    private MakeupEffectID(final Builder builder) {
        type = builder.effect;
        // Null or empty guids become INVALID_ID, so these fields are never null or empty once
        // built.
        skuSetGuid = orNotAvailable(builder.skuSetGuid);
        skuGuid = orNotAvailable(builder.skuGuid);
        skuItemGuid = orNotAvailable(builder.skuItemGuid);
        subItemGuid = orNotAvailable(builder.subItemGuid);
        subSubItemGuid = orNotAvailable(builder.subSubItemGuid);
        
        // Immutable copies, so changing the builder's lists afterwards has no effect on the ID.
        // ImmutableList.copyOf rejects null elements.
        intensities = ImmutableList.copyOf(builder.intensities);
        colors = ImmutableList.copyOf(builder.colors);

        effectConfig = builder.effectConfig;
    }

    /* package */ static String orNotAvailable(final String toCheck) {
        return TextUtils.isEmpty(toCheck) ? INVALID_ID : toCheck;
    }
    /**
     * A null value passes through as null and a case variant such as "n/a" is blanked. The builder
     * therefore never stores the sentinel.
     */
    private static String blankIfInvalid(final String toCheck) {
        return INVALID_ID.equalsIgnoreCase(toCheck) ? "" : toCheck;
    }

    static final class Builder {

        private final MakeupEffect effect;
        private String skuSetGuid;
        private String skuGuid;
        private String skuItemGuid;
        private String subItemGuid;
        private String subSubItemGuid;
        /**
         * Both lists default to empty, so a build with neither set passes the size check.
         */
        private List<Integer> intensities = Collections.emptyList();
        private List<YMKPrimitiveData.Color> colors = Collections.emptyList();
        private EffectConfig effectConfig = EffectConfig.DEFAULT;

        private Builder(final MakeupEffect effect) {
            this.effect = Checks.checkNotNull(effect);
        }

        /**
         * <p>Optional field</p>
         */
        Builder setSkuSetGuid(final String skuSetGuid) {
            this.skuSetGuid = blankIfInvalid(skuSetGuid);
            return this;
        }

        /**
         * <p>Only one of skuSetGuid and skuGuid can be set.</p>
         */
        Builder setSkuGuid(final String skuGuid) {
            this.skuGuid = blankIfInvalid(skuGuid);
            return this;
        }

        /**
         * <p>Optional field</p>
         */
        Builder setSkuItemGuid(final String skuItemGuid) {
            this.skuItemGuid = blankIfInvalid(skuItemGuid);
            return this;
        }

        /**
         * <p>Optional field</p>
         */
        Builder setSubItemGuid(final String subItemGuid) {
            this.subItemGuid = blankIfInvalid(subItemGuid);
            return this;
        }

        /**
         * <p>Optional field</p>
         */
        Builder setSubSubItemGuid(final String subSubItemGuid) {
            this.subSubItemGuid = blankIfInvalid(subSubItemGuid);
            return this;
        }

        Builder setIntensities(final List<Integer> intensities) {
            this.intensities = CollectionUtils.nullToEmpty(intensities);
            return this;
        }

        Builder setColors(final List<YMKPrimitiveData.Color> colors) {
            this.colors = CollectionUtils.nullToEmpty(colors);
            return this;
        }

        /**
         * <p>Optional field</p>
         */
        Builder setEffectConfig(final EffectConfig effectConfig) {
            this.effectConfig = effectConfig == null ? EffectConfig.DEFAULT : effectConfig;
            return this;
        }

        /**
         * <p> Build the effect ID; only one of skuSetGuid and skuGuid can be set.</p>
         */
        MakeupEffectID build() {
            // The sentinel is blanked by the setters, so copying an ID whose set and sku guids are
            // both INVALID_ID does not trip this check.
            if (!TextUtils.isEmpty(skuSetGuid) && !TextUtils.isEmpty(skuGuid)) {
                throw new IllegalStateException("Only can setup one of skuSetGuid and skuGuid, both of them are not empty!");
            }

            // Intensities and colors are paired by index, so two intensities with one color throw
            // here.
            if (intensities.size() != colors.size()) {
                throw new IllegalStateException("Size of intensity and color list is not the same!");
            }

            return new MakeupEffectID(this);
        }
    }

    static Builder builder(MakeupEffect type) {
        return new Builder(type);
    }

    /**
     * Sentinel fields come back blank through the setters, and build() turns them into INVALID_ID
     * again.
     */
    static Builder toBuilder(MakeupEffectID makeupEffectId) {
        return new Builder(makeupEffectId.type)
                .setSkuSetGuid(makeupEffectId.skuSetGuid)
                .setSkuGuid(makeupEffectId.skuGuid)
                .setSkuItemGuid(makeupEffectId.skuItemGuid)
                .setSubItemGuid(makeupEffectId.subItemGuid)
                .setSubSubItemGuid(makeupEffectId.subSubItemGuid)
                .setIntensities(makeupEffectId.intensities)
                .setColors(makeupEffectId.colors)
                .setEffectConfig(makeupEffectId.effectConfig);
    }

    @NonNull
    public MakeupEffect getType() {
        return type;
    }

    /**
     * <p>
     * This value would be an invalid GUID for some effect.
     * </p>
     */
    @NonNull
    public String getSkuSetGuid() {
        return skuSetGuid;
    }

    /**
     * <p>This value would be an invalid GUID for some effect.</p>
     */
    @NonNull
    public String getSkuGuid() {
        return skuGuid;
    }

    /**
     * <p>This value would be an invalid GUID for some effect.</p>
     */
    @NonNull
    public String getSkuItemGuid() {
        return skuItemGuid;
    }

    /**
     * <p>
     * This value would be an invalid GUID for some effect.
     * </p>
     */
    @NonNull
    public String getSubItemGuid() {
        return subItemGuid;
    }

    /**
     * <p>This value would be an invalid GUID for some effect, and is empty for
     * eye shadow in the V1 eye shadow format.</p>
     */
    @NonNull
    public String getSubSubItemGuid() {

        // For eye shadow in the V1 format this returns "" instead of the stored value, so it can
        // be empty even though the field itself never is.
        if (this.type.beautyMode == BeautyMode.EYE_SHADOW) {

            if (eyeShadowFormat == Configuration.EyeShadowFormat.V1) {
                return "";
            }

        }

        return subSubItemGuid;
    }

    public List<Integer> getIntensities() {
        return intensities;
    }

    /**
     * Colors and effectConfig are left out of the text form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(MakeupEffectID.class)
                          .add("type", type.name())
                          .add("skuSetGuid", skuSetGuid)
                          .add("skuGuid", skuGuid)
                          .add("skuItemGuid", skuItemGuid)
                          .add("subItemGuid", subItemGuid)
                          .add("subSubItemGuid", subSubItemGuid)
                          .add("intensities", intensities)
                          .add("eyeShadowFormat", eyeShadowFormat)
                          .toString();
    }

}
