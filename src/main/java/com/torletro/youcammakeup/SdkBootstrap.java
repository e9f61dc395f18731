package com.torletro.youcammakeup;

import android.content.Context;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.core.NativeLibraries;

/**
 * First step of SDK initialisation: sets up the app context, the SDK's application globals
 * ({@link MakeupApp}) and the device workarounds. Runs once per process.
 */
public final class SdkBootstrap {

    /** The options the SDK sets the app context up with. */
    public static final AppContext.Options CONTEXT_OPTIONS = new AppContext.Options(true);

    private final Context context;

    public SdkBootstrap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void initialize() {
        AppContext.init(context, CONTEXT_OPTIONS);
        new MakeupApp(context).initSdk();
        MakeupApp.ensureInitialized();
        Log.info("SdkBootstrap", "initialized");
    }

    /** Loads the engine's native libraries. */
    public static void loadNativeLibraries() {
        NativeLibraries.load();
    }
}
