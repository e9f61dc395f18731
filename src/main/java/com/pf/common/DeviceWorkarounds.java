package com.pf.common;

import android.os.Build;

import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Workarounds for device bugs, applied once per process.
 */
public final class DeviceWorkarounds {

    private static final Set<String> excludedModels = Collections.synchronizedSet(new HashSet<String>());
    private static boolean applied;

    private DeviceWorkarounds() {
    }

    /**
     * Devices whose Build.MODEL (compared ignoring case) is in the list get no workarounds.
     */
    static void setExcludedModels(Collection<String> models) {
        excludedModels.clear();
        if (models != null) {
            for (String model : models) {
                excludedModels.add(model.toLowerCase(Locale.US));
            }
        }
    }

    /**
     * Some devices (e.g. Samsung S3 mini) first load AsyncTask on a worker thread, which binds its
     * handler to that thread; loading the class here, on the caller's thread, avoids that.
     */
    public static synchronized void apply() {
        if (applied) {
            return;
        }
        applied = true;
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase(Locale.US) : "";
        if (excludedModels.contains(model)) {
            return;
        }
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            Log.w("DeviceWorkarounds", "load AsyncTask failed", t);
        }
    }
}
