package com.torletro.youcammakeup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.renderer.RendererDefaults;
import com.torletro.youcammakeup.perf.PerfTracer;
import com.google.common.collect.ImmutableList;
import com.pf.common.DeviceWorkarounds;
import com.pf.common.PfCommons;
import com.pf.common.utility.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class MakeupApp extends ContextWrapper {
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
    public static final List<String> excludedModels = ImmutableList.of("venus");
    private static MakeupApp instance;
    private int threadPriority;

    public MakeupApp(Context context) {
        super(context);
    }

    public void initSdk() {
        PerfTracer.TraceSection perfTracer = PerfTracer.start("MakeupCamSdkGlobals", "onCreate");
        PerfTracer.TraceSection perfTracerPfCommons = PerfTracer.start("MakeupCamSdkGlobals", "PfCommons.init");
        PfCommons.init(this, excludedModels);
        perfTracerPfCommons.close();
        instance = this;
        logDeviceInfo();
        PerfTracer.TraceSection perfTracerSrt = PerfTracer.start("MakeupCamSdkGlobals", "GPUImageRenderer.setDefaultFactory");
        GPUImageRenderer.setDefaultFactory(RendererDefaults.FACTORY);
        perfTracerSrt.close();
        PerfTracer.TraceSection perfTracerSrt2 = PerfTracer.start("MakeupCamSdkGlobals", "getMainThreadPriority");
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
        return "maxMemory=" + Runtime.getRuntime().maxMemory() + ", MemoryClass=" + am.getMemoryClass() + ", LargeMemoryClass=" + am.getLargeMemoryClass();
    }

    private static final class LazyInit {
        static final LazyInit instance = new LazyInit();

        private LazyInit() {
            PerfTracer.TraceSection traceConstructor = PerfTracer.start("MakeupCamSdkGlobals", " - construct LazyInitOnce");
            PerfTracer.TraceSection traceSection = PerfTracer.start("MakeupCamSdkGlobals", " - Workarounds.ofSamsungS3miniBug");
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
        LazyInit.get();
    }

    public static String getFilesDirPath() {
        return getCurrent().getFilesDir().getAbsolutePath();
    }

    public static String getExternalFilesDirPath() {
        File externalFilesDir = getCurrent().getExternalFilesDir(null);
        return externalFilesDir != null ? externalFilesDir.getAbsolutePath() : getFilesDirPath();
    }

    public static int getThreadPriority() {
        return getCurrent().threadPriority;
    }

    public static MakeupApp getCurrent() {
        return instance;
    }
}
