/*
 * Maps each make-up mode to three fixed values given in its constant: a template section tag, a
 * SKU feature type and an analytics event feature. Two static lookups go back from a string to a
 * mode, one by feature type and one by section tag. Each scans values() in declaration order,
 * compares case-insensitively, returns the first match and falls back to UNDEFINED. isAccessory
 * groups the worn-item modes.
 */
package com.pf.ymk.model;

/**
 * The kinds of make-up effect the SDK knows. Each mode names the section of makeup_template.xml
 * that holds its content, the SKU feature type the content server files its SKUs under, and the
 * analytics feature it is reported as.
 * <p>
 * The constants keep a fixed order: callers (MakeupState, SubItemInfo) match modes and look
 * effect types by ordinal.
 */
public enum BeautyMode {
    /**
     * Several modes share UNDEFINED as feature type and None as event feature;
     * valueOfSkuFeatureType skips UNDEFINED types, so it can never return those modes.
     */
    BLUSH("blush", SkuBeautyMode.FeatureType.BLUSH, YMKFeatures.EventFeature.Blush),                                   // 0
    SKIN_TONER("skin_toner", SkuBeautyMode.FeatureType.FOUNDATION, YMKFeatures.EventFeature.Foundation),              // 1
    FACE_RESHAPER("face_reshaper", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.FaceReshaper),       // 2
    SKIN_SMOOTHER("skin_smoother", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.SkinSmoothener),     // 3
    EYE_ENLARGER("eye_enlarger", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.EyeEnlarger),          // 4
    EYE_BAG_REMOVAL("eye_bag", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                   // 5
    SHINE_REMOVAL("shine_removal", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),               // 6
    /**
     * The tag is face_contour_pattern, the same string as the FACE_CONTOUR feature type, so both
     * lookups find this mode with that one string.
     */
    FACE_CONTOUR("face_contour_pattern", SkuBeautyMode.FeatureType.FACE_CONTOUR, YMKFeatures.EventFeature.HighlightContour), // 7
    NOSE_ENHANCE("nose_enhance", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                 // 8
    FACE_ART("face_art", SkuBeautyMode.FeatureType.FACE_ART, YMKFeatures.EventFeature.FaceArt),                       // 9
    /**
     * Shares FACE_ART's feature type and event feature, so only its section tag tells it apart
     * from FACE_ART.
     */
    FACE_ART_LAYER_2("face_art_layer2", SkuBeautyMode.FeatureType.FACE_ART, YMKFeatures.EventFeature.FaceArt),        // 10
    EYE_LINES("eye_liner", SkuBeautyMode.FeatureType.EYE_LINER, YMKFeatures.EventFeature.EyeLiner),                   // 11
    EYE_LASHES("eye_lashes", SkuBeautyMode.FeatureType.EYE_LASHES, YMKFeatures.EventFeature.Eyelashes),               // 12
    EYE_SHADOW("eye_shadow", SkuBeautyMode.FeatureType.EYE_SHADOW, YMKFeatures.EventFeature.EyeShadow),               // 13
    EYE_SPARKLE("eye_sparkle", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                   // 14
    RED_EYE_REMOVAL("red_eye", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                   // 15
    EYE_LIFT("eye_lift", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                         // 16
    EYE_BROW("eyebrows", SkuBeautyMode.FeatureType.EYE_BROW, YMKFeatures.EventFeature.Eyebrows),                      // 17
    EYE_CONTACT("eye_contact", SkuBeautyMode.FeatureType.EYE_CONTACT, YMKFeatures.EventFeature.EyeColor),             // 18
    DOUBLE_EYELID("double_eyelid", SkuBeautyMode.FeatureType.DOUBLE_EYELID, YMKFeatures.EventFeature.DoubleEyelid),   // 19
    TEETH_WHITENER("teeth_whitener", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),             // 20
    LIP_STICK("lipstick", SkuBeautyMode.FeatureType.LIPSTICK, YMKFeatures.EventFeature.LipColor),                     // 21
    LIP_LINER("lip_liner", SkuBeautyMode.FeatureType.LIP_LINER, YMKFeatures.EventFeature.LipLiner),                   // 22
    LIP_SHAPER("lip_shaper", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                     // 23
    FACE_SLIM("face_slim", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None),                       // 24
    HAIR_DYE("hair_dye", SkuBeautyMode.FeatureType.HAIR_DYE, YMKFeatures.EventFeature.HairDye),                       // 25
    WIG("wig", SkuBeautyMode.FeatureType.WIG, YMKFeatures.EventFeature.Wig),                                         // 26
    EYE_WEAR("eye_wear", SkuBeautyMode.FeatureType.EYE_WEAR, YMKFeatures.EventFeature.EyeWear),                       // 27
    HAIR_BAND("hair_band", SkuBeautyMode.FeatureType.HAIR_BAND, YMKFeatures.EventFeature.HairBand),                   // 28
    NECKLACE("necklace", SkuBeautyMode.FeatureType.NECKLACE, YMKFeatures.EventFeature.Necklace),                      // 29
    MUSTACHE("mustache", SkuBeautyMode.FeatureType.MUSTACHE, YMKFeatures.EventFeature.Mustache),                      // 30
    EARRINGS("earrings", SkuBeautyMode.FeatureType.EARRINGS, YMKFeatures.EventFeature.Earrings),                      // 31
    HAT("hat", SkuBeautyMode.FeatureType.HAT, YMKFeatures.EventFeature.Hat),                                          // 32
    /**
     * The fallback of both lookups; neither returns it by matching, because null and empty input
     * are answered before the scan.
     */
    UNDEFINED("", SkuBeautyMode.FeatureType.UNDEFINED, YMKFeatures.EventFeature.None);

    private final String sectionTag;
    private final SkuBeautyMode.FeatureType featureType;
    private final YMKFeatures.EventFeature eventFeature;

    BeautyMode(String sectionTag, SkuBeautyMode.FeatureType featureType, YMKFeatures.EventFeature eventFeature) {
        this.sectionTag = sectionTag;
        this.featureType = featureType;
        this.eventFeature = eventFeature;
    }

    /**
     * The element name of this mode's section in makeup_template.xml ("" for UNDEFINED).
     */
    public String getSectionTag() {
        return sectionTag;
    }

    public SkuBeautyMode.FeatureType getFeatureType() {
        return featureType;
    }

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    /**
     * Accessories are worn on the head rather than painted on the face.
     */
    public boolean isAccessory() {
        // WIG and MUSTACHE have feature types of their own but are not in this set.
        switch (this) {
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
                return true;
            default:
                return false;
        }
    }

    /**
     * The mode whose SKU feature type is the given one (case-insensitive); UNDEFINED when none
     * is. FACE_ART_LAYER_2 shares FACE_ART's type, so FACE_ART is the answer for it.
     */
    public static BeautyMode valueOfSkuFeatureType(String featureType) {
        // Without this check an empty string would meet only UNDEFINED-typed modes, which the loop
        // skips, so the result is the same; the check just avoids the scan.
        if (featureType == null || featureType.isEmpty()) {
            return UNDEFINED;
        }
        for (BeautyMode mode : values()) {
            // Example: "SKIN_TONER" equals FOUNDATION's server name skin_toner ignoring case, so
            // the answer is SKIN_TONER; "face_contour" equals no server name and gives UNDEFINED.
            if (mode.featureType != SkuBeautyMode.FeatureType.UNDEFINED
                    && mode.featureType.toString().equalsIgnoreCase(featureType)) {
                // The first match wins, so putting a mode ahead of another with the same feature
                // type would change the answer for that type.
                return mode;
            }
        }
        return UNDEFINED;
    }

    /**
     * The mode whose template section is the given tag; UNDEFINED when none is.
     */
    public static BeautyMode fromSectionTag(String tag) {
        // An empty tag would otherwise be compared with every constant; the result, UNDEFINED, is
        // the same either way.
        if (tag == null || tag.isEmpty()) {
            return UNDEFINED;
        }
        for (BeautyMode mode : values()) {
            // Example: "EyeBrows" gives EYE_BROW because its tag is eyebrows; "eye_brow" matches
            // no tag and gives UNDEFINED.
            if (mode.sectionTag.equalsIgnoreCase(tag)) {
                return mode;
            }
        }
        return UNDEFINED;
    }
}
