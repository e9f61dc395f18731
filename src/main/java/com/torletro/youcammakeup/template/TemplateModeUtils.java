package com.torletro.youcammakeup.template;

import com.pf.ymk.model.BeautyMode;

/**
 * Which beauty modes are pattern-based: their SKU items are patterns and the items' sub items are
 * palettes. In every other mode a SKU item is a palette and its sub items are patterns.
 */
public final class TemplateModeUtils {

    private TemplateModeUtils() {
    }

    public static boolean isPatternMode(BeautyMode mode) {
        if (mode == null) {
            return false;
        }
        switch (mode) {
            case EYE_CONTACT:
            case FACE_ART:
            case FACE_ART_LAYER_2:
            case DOUBLE_EYELID:
            case WIG:
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
            case MUSTACHE:
                return true;
            default:
                return false;
        }
    }
}
