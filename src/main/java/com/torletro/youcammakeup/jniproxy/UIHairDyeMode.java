package com.torletro.youcammakeup.jniproxy;

/**
 * Engine enumeration UIHairDyeMode.
 */
public enum UIHairDyeMode {
    HAIR_DYE_NORMAL_MODE, HAIR_DYE_SALON_MODE, HAIR_DYE_OMBRE_MODE;

    /** The value the engine uses for this constant. */
    public int swigValue() {
        return ordinal();
    }

    public static UIHairDyeMode swigToEnum(int value) {
        return values()[value];
    }
}
