package com.torletro.youcammakeup.jniproxy;

/**
 * Engine enumeration ShadeFinderMode.
 */
public enum ShadeFinderMode {
    SHADE_FINDER_WITH_CALIBRATION, SHADE_FINDER_WITHOUT_CALIBRATION, SHADE_FINDER_WITHOUT_CALIBRATION_V3;

    /** The value the engine uses for this constant. */
    public int swigValue() {
        return ordinal();
    }

    public static ShadeFinderMode swigToEnum(int value) {
        return values()[value];
    }
}
