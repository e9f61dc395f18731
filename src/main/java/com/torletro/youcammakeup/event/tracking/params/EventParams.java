package com.torletro.youcammakeup.event.tracking.params;

import com.pf.makeupcam.camera.FaceContourPayload;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DataEditParam;

import java.util.Locale;

/**
 * The parameters tracking events record for applied effects.
 */
public final class EventParams {

    private EventParams() {
    }

    /**
     * The highlight or contour part of a face contour with its intensity, e.g. ("contour", 70).
     */
    public static DataEditParam.ContourItem fromFaceContour(FaceContourPayload.Item item) {
        return new DataEditParam.ContourItem(item.getItemSubType().getName(), item.getIntensity());
    }

    public static DataEditParam.Item eyeShadow() {
        return of(BeautyMode.EYE_SHADOW);
    }

    public static DataEditParam.Item lipLiner() {
        return of(BeautyMode.LIP_LINER);
    }

    public static DataEditParam.Item hairDye() {
        return of(BeautyMode.HAIR_DYE);
    }

    /**
     * The effect's beauty mode, e.g. ("beauty_mode", "lip_stick").
     */
    public static DataEditParam.Item of(BeautyMode mode) {
        return new DataEditParam.Item("beauty_mode", mode.name().toLowerCase(Locale.US));
    }

    /**
     * The overall make-up intensity; the caller sets the value.
     */
    public static DataEditParam makeupIntensity() {
        return new DataEditParam("makeup_intensity");
    }
}
