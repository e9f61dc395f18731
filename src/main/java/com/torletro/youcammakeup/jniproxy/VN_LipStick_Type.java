package com.torletro.youcammakeup.jniproxy;

/**
 * Engine enumeration VN_LipStick_Type.
 */
public enum VN_LipStick_Type {
    VN_LIPSTICK_MATTE, VN_LIPSTICK_GLOSS, VN_LIPSTICK_SHIMMER, VN_LIPSTICK_SHEER, VN_LIPSTICK_METALLIC;

    /** The value the engine uses for this constant. */
    public int swigValue() {
        return ordinal();
    }

    public static VN_LipStick_Type swigToEnum(int value) {
        return values()[value];
    }
}
