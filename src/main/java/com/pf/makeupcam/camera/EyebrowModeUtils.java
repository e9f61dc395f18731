package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;

/**
 * Picks the eyebrow mode from the brow colour.
 */
public final class EyebrowModeUtils {

    private EyebrowModeUtils() {
    }

    /**
     * A colour with no intensity leaves the user's own brows (original mode); any other colour
     * draws the brow (art mode). Returns the engine value of the mode.
     */
    public static int getModeFromColor(YMKPrimitiveData.MakeupColor color) {
        if (color == null || color.getIntensity() <= 0) {
            return UIEyebrowMode.EYEBROW_ORIGINAL_MODE.swigValue();
        }
        return UIEyebrowMode.EYEBROW_ART_MODE.swigValue();
    }
}
