package com.torletro.youcammakeup.core;

import com.pf.common.utility.Log;

/**
 * STAND-IN for loading the engine's native libraries: the engine here is the Java stand-in
 * (jniproxy.UIVenusJNI), so there is nothing to load; the call only records that it happened.
 */
public final class NativeLibraries {

    private static volatile boolean loaded;

    private NativeLibraries() {
    }

    public static void load() {
        if (!loaded) {
            loaded = true;
            Log.info("NativeLibraries", "engine stand-in in use; no native library loaded");
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
