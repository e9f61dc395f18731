package com.renvivel.mcsdk.internal;

import com.pf.makeupcam.camera.FaceContourEffect;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

/**
 * The parts a photo face contour starts from before its SKU's parts are filled in: empty parts
 * with no SKU, no pattern and no colour (colour index -1), highlight in slot 0 and contour in
 * slot 1. A part left at its default draws nothing.
 */
public final class FaceContourDefaults {

    private FaceContourDefaults() {
    }

    public static FaceContourEffect.Parameter highlight() {
        return new FaceContourEffect.Parameter("", "", "", "", "",
                Collections.<YMKPrimitiveData.Color>emptyList(), ItemSubType.HIGHLIGHT, 0, -1);
    }

    public static FaceContourEffect.Parameter contour() {
        return new FaceContourEffect.Parameter("", "", "", "", "",
                Collections.<YMKPrimitiveData.Color>emptyList(), ItemSubType.CONTOUR, 1, -1);
    }
}
