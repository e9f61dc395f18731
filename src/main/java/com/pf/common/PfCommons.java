package com.pf.common;

import android.content.Context;

import java.util.Collection;

/**
 * Sets up the common library: the application context and the device models excluded from
 * DeviceWorkarounds.
 */
public final class PfCommons {

    private PfCommons() {
    }

    public static void init(Context context, Collection<String> excludedModels) {
        AppContext.init(context, AppContext.Options.DEFAULT);
        DeviceWorkarounds.setExcludedModels(excludedModels);
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
