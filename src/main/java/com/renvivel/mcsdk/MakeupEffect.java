/*
 * Maps the engine's BeautyMode and ItemSubType pairs to the makeup effects the SDK exposes. Each
 * constant holds its mode, its sub type and an event feature. fromModeAndSubType resolves a pair
 * by first checking special cases and then scanning the constants, and of and fromBeautyMode
 * simply delegate to it.
 */
package com.renvivel.mcsdk;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * <p>
 * This enum indicates the type of makeup effect that SDK can support.
 * </p>
 */

@Keep
@KeepPublicClassMembers
public enum MakeupEffect {
    EYE_SHADOW(BeautyMode.EYE_SHADOW, ItemSubType.NONE),
    EYELASHES(BeautyMode.EYE_LASHES, ItemSubType.EYELASHES),
    MASCARA(BeautyMode.EYE_LASHES, ItemSubType.MASCARA),
    EYELINER(BeautyMode.EYE_LINES, ItemSubType.NONE),
    BLUSH(BeautyMode.BLUSH, ItemSubType.NONE),
    FOUNDATION(BeautyMode.SKIN_TONER, ItemSubType.NONE),
    LIPSTICK(BeautyMode.LIP_STICK, ItemSubType.NONE),
    SKIN_SMOOTH(BeautyMode.SKIN_SMOOTHER, ItemSubType.NONE),
    EYE_COLOR(BeautyMode.EYE_CONTACT, ItemSubType.NONE),
    EYEBROW(BeautyMode.EYE_BROW, ItemSubType.NONE),
    FACE_ART(BeautyMode.FACE_ART, ItemSubType.NONE),
    FACE_SHAPER(BeautyMode.FACE_RESHAPER, ItemSubType.NONE),
    EYE_ENLARGER(BeautyMode.EYE_ENLARGER, ItemSubType.NONE),
    /**
     * These three constants share FACE_CONTOUR and differ only by sub type, so lookups must pass
     * the exact sub type to tell them apart.
     */
    HIGHLIGHTER(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT, YMKFeatures.EventFeature.FaceHighlight),
    CONTOUR(BeautyMode.FACE_CONTOUR, ItemSubType.CONTOUR, YMKFeatures.EventFeature.FaceContourPattern),
    HIGHLIGHTER_AND_CONTOUR(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR, YMKFeatures.EventFeature.HighlightContour),
    LIP_LINER(BeautyMode.LIP_LINER, ItemSubType.NONE, YMKFeatures.EventFeature.LipLiner);

    final BeautyMode beautyMode;
    final ItemSubType itemSubType;
    final YMKFeatures.EventFeature eventFeature;

    private MakeupEffect(final BeautyMode beautyMode, final ItemSubType itemSubType) {
        // The event feature comes from the beauty mode unless a constant passes one of its own, as
        // the last four do.
        this(beautyMode, itemSubType, beautyMode.getEventFeature());
    }

    private MakeupEffect(final BeautyMode beautyMode, final ItemSubType itemSubType, final YMKFeatures.EventFeature eventFeature) {
        this.beautyMode = beautyMode;
        this.itemSubType = itemSubType;
        this.eventFeature = eventFeature;
    }

    static MakeupEffect of(BeautyMode beautyMode, ItemSubType itemSubType) {
        return fromModeAndSubType(beautyMode, itemSubType);
    }

    static MakeupEffect fromBeautyMode(BeautyMode beautyMode, ItemSubType itemSubType) {
        return fromModeAndSubType(beautyMode, itemSubType);
    }

    static MakeupEffect fromModeAndSubType(BeautyMode beautyMode, ItemSubType itemSubType) {

        // Only EYELASHES selects EYELASHES here; any other sub type, such as NONE, yields MASCARA.
        if (beautyMode == BeautyMode.EYE_LASHES) {
            return itemSubType == ItemSubType.EYELASHES ? EYELASHES : MASCARA;
        }

        // The second face art layer maps to FACE_ART whatever its sub type.
        if (beautyMode == BeautyMode.FACE_ART_LAYER_2) {
            return MakeupEffect.FACE_ART;
        }

        // Both fields must match exactly: (FACE_CONTOUR, CONTOUR) gives CONTOUR, while
        // (FACE_CONTOUR, NONE) matches nothing and reaches the throw.
        for (MakeupEffect makeupEffect : MakeupEffect.values()) {
            if (makeupEffect.beautyMode == beautyMode && makeupEffect.itemSubType == itemSubType) {
                return makeupEffect;
            }
        }

        throw new IllegalArgumentException("Unsupported mode=" + beautyMode + ", itemSubType=" + itemSubType);
    }
}
