package com.pf.ymk.model;

/**
 * SKU-side names of the make-up features. The content server files every SKU under one feature
 * type; {@link FeatureType#toString()} is that type as the server writes it (the "type" of a SKU
 * and of a SKU status entry).
 */
public final class SkuBeautyMode {

    private SkuBeautyMode() {
    }

    public enum FeatureType {
        EYE_SHADOW("eye_shadow"),
        EYE_LINER("eye_liner"),
        EYE_LASHES("eye_lashes"),
        EYE_BROW("eyebrows"),
        EYE_CONTACT("eye_contact"),
        DOUBLE_EYELID("double_eyelid"),
        LIPSTICK("lipstick"),
        LIP_LINER("lip_liner"),
        BLUSH("blush"),
        FOUNDATION("skin_toner"),
        FACE_CONTOUR("face_contour_pattern"),
        FACE_ART("face_art"),
        HAIR_DYE("hair_dye"),
        WIG("wig"),
        EYE_WEAR("eye_wear"),
        HAIR_BAND("hair_band"),
        NECKLACE("necklace"),
        EARRINGS("earrings"),
        HAT("hat"),
        MUSTACHE("mustache"),
        UNDEFINED("");

        private final String type;

        FeatureType(String type) {
            this.type = type;
        }

        /**
         * The type with the given server name (case-insensitive); UNDEFINED when none has it.
         */
        public static FeatureType fromString(String type) {
            if (type != null) {
                for (FeatureType featureType : values()) {
                    if (featureType.type.equalsIgnoreCase(type)) {
                        return featureType;
                    }
                }
            }
            return UNDEFINED;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
