/*
 * STAND-IN for the analytics delivery service: events are written to the log only, nothing is
 * sent anywhere. The SDK's event classes (clflurry.*) build the events for real and hand them here.
 */
package com.torletro.uma;

import com.pf.common.utility.Log;

import java.util.Map;

public final class UMA {

    private static final String TAG = "UMA";

    private UMA() {
    }

    public static void logSimpleEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void logEvent(String name, Map<String, String> params, int version) {
        Log.i(TAG, "event " + name + " v" + version + " " + params);
    }

    /**
     * Nothing is queued, so there is nothing to send.
     */
    public static void flush() {
        Log.d(TAG, "flush");
    }
}
