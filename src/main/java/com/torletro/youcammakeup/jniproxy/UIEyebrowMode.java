package com.torletro.youcammakeup.jniproxy;

/**
 * Engine enumeration UIEyebrowMode.
 */
public enum UIEyebrowMode {
    EYEBROW_ORIGINAL_MODE, EYEBROW_ART_MODE, EYEBROW_3D_MODE;

    /** The value the engine uses for this constant. */
    public int swigValue() {
        return ordinal();
    }

    public static UIEyebrowMode swigToEnum(int value) {
        return values()[value];
    }
}
