package com.torletro.youcammakeup.jniproxy;

/**
 * Engine enumeration VN_MakeupCacheMode.
 */
public enum VN_MakeupCacheMode {
    CACHE_NONE, CACHE_MEMORY, CACHE_FILE;

    /** The value the engine uses for this constant. */
    public int swigValue() {
        return ordinal();
    }

    public static VN_MakeupCacheMode swigToEnum(int value) {
        return values()[value];
    }
}
