/*
 * Holds the process-wide SDK context and runs its one-time startup. initSdk must run before any
 * static getter: it initializes PfCommons, publishes the shared instance, logs device and memory
 * details, installs the default renderer factory and records the calling thread's priority, timing
 * each step with a trace. ensureInitialized applies device workarounds separately, once, on first
 * use, through a holder class.
 */
package com.torletro.youcammakeup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.renderer.RendererDefaults;
import com.torletro.youcammakeup.tracing.TraceLog;
import com.google.common.collect.ImmutableList;
import com.pf.common.DeviceWorkarounds;
import com.pf.common.PfCommons;
import com.pf.common.utility.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class MakeupApp extends ContextWrapper {
    /**
     * Built once at class load with the locale current at that moment.
     */
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Handed to PfCommons.init during initSdk.
     */
    public static final List<String> excludedModels = ImmutableList.of("venus");
    /**
     * Null until initSdk runs; getCurrent returns null before that, and the path and priority
     * getters dereference it.
     */
    private static MakeupApp instance;
    private int threadPriority;

    public MakeupApp(Context context) {
        super(context);
    }

    public void initSdk() {
        // The outer trace is closed last, so every nested step's timing falls inside it.
        TraceLog.Trace perfTracer = TraceLog.getTrace("MakeupCamSdkGlobals", "onCreate");
        TraceLog.Trace perfTracerPfCommons = TraceLog.getTrace("MakeupCamSdkGlobals", "PfCommons.init");
        PfCommons.init(this, excludedModels);
        perfTracerPfCommons.close();
        instance = this;
        logDeviceInfo();
        TraceLog.Trace perfTracerSrt = TraceLog.getTrace("MakeupCamSdkGlobals", "GPUImageRenderer.setDefaultFactory");
        GPUImageRenderer.setDefaultFactory(RendererDefaults.FACTORY);
        perfTracerSrt.close();
        TraceLog.Trace perfTracerSrt2 = TraceLog.getTrace("MakeupCamSdkGlobals", "getMainThreadPriority");
        // Records the priority of whichever thread calls initSdk; getThreadPriority later returns
        // this stored value, not the caller's current priority.
        this.threadPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
        perfTracerSrt2.close();
        perfTracer.close();
    }

    private void logDeviceInfo() {
        Log.info("MakeupCamSdkGlobals", "Application onCreate");
        Log.info("MakeupCamSdkGlobals", describeMemory());
        Log.info("MakeupCamSdkGlobals", "MANUFACTURER=" + Build.MANUFACTURER + ", MODEL=" + Build.MODEL);
    }

    private String describeMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // maxMemory is in bytes, while both memory classes are in megabytes.
        return "maxMemory=" + Runtime.getRuntime().maxMemory() + ", MemoryClass=" + am.getMemoryClass() + ", LargeMemoryClass=" + am.getLargeMemoryClass();
    }

    /**
     * Holder idiom: the JVM runs the constructor once, under its class-initialization lock, the
     * first time get touches the class, so the workarounds are applied exactly once even with
     * concurrent callers.
     */
    private static final class LazyInit {
        static final LazyInit instance = new LazyInit();

        private LazyInit() {
            TraceLog.Trace traceConstructor = TraceLog.getTrace("MakeupCamSdkGlobals", " - construct LazyInitOnce");
            TraceLog.Trace traceSection = TraceLog.getTrace("MakeupCamSdkGlobals", " - Workarounds.ofSamsungS3miniBug");
            Workarounds.apply();
            traceSection.close();
            traceConstructor.close();
        }

        static LazyInit get() {
            return instance;
        }
    }

    private static final class Workarounds {
        static void apply() {
            DeviceWorkarounds.apply();
        }
    }

    public static void ensureInitialized() {
        // Only the first call does work; later calls return the already-built holder.
        LazyInit.get();
    }

    public static String getFilesDirPath() {
        return getCurrent().getFilesDir().getAbsolutePath();
    }

    public static String getExternalFilesDirPath() {
        File externalFilesDir = getCurrent().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // internal files directory is used instead.
        return externalFilesDir != null ? externalFilesDir.getAbsolutePath() : getFilesDirPath();
    }

    public static int getThreadPriority() {
        return getCurrent().threadPriority;
    }

    public static MakeupApp getCurrent() {
        return instance;
    }
}
