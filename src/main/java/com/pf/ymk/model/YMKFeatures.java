/*
 * Lists the analytics feature names as an enum, each carrying the lower-case string written into a
 * report.
 */
package com.pf.ymk.model;

/**
 * Feature names used when make-up use is reported.
 */
public final class YMKFeatures {

    private YMKFeatures() {
    }

    /**
     * Constant names differ from the written names: EyeLiner.name() is EyeLiner while getName()
     * gives eyeliner, so reports take getName().
     */
    public enum EventFeature {
        Looks("looks"),
        Foundation("foundation"),
        Blush("blush"),
        Eyelashes("eyelashes"),
        EyeLiner("eyeliner"),
        EyeColor("eye_color"),
        EyeShadow("eyeshadow"),
        LipColor("lip_color"),
        LipLiner("lip_liner"),
        Eyebrows("eyebrows"),
        HairDye("hair_dye"),
        Wig("wig"),
        SkinSmoothener("skin_smoothener"),
        FaceReshaper("face_reshaper"),
        EyeEnlarger("eye_enlarger"),
        FaceArt("face_art"),
        DoubleEyelid("double_eyelid"),
        FaceHighlight("face_highlight"),
        FaceContourPattern("face_contour"),
        HighlightContour("highlight_contour"),
        EyeWear("eyewear"),
        HairBand("hairband"),
        Necklace("necklace"),
        Earrings("earrings"),
        Hat("hat"),
        Mustache("mustache"),
        /**
         * None writes an empty name; BeautyMode gives it to modes without a feature of their own.
         */
        None("");

        private final String name;

        EventFeature(String name) {
            this.name = name;
        }

        /**
         * The feature as it is written into a report.
         */
        public String getName() {
            return name;
        }
    }
}
