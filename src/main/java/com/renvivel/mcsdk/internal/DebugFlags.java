package com.renvivel.mcsdk.internal;

/**
 * Debug switches read by code outside the SDK facade. {@link DebugConfig#init()} sets them.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static final class Logging {
        /** Log every HTTP response body and every failed attempt. */
        public static volatile boolean http;

        private Logging() {
        }
    }
}
