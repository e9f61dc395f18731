package com.pf.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.logger.LoggerSettings;

/**
 * Holds the application context for the SDK and runs work on the main thread.
 */
public final class AppContext {

    private static volatile Context context;

    private static final class MainHandler {
        static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }

    private AppContext() {
    }

    /**
     * What the host wants set up with the context.
     */
    public static final class Options {
        public static final Options DEFAULT = new Options(true);

        final boolean logcatEnabled;

        /**
         * @param logcatEnabled whether the SDK log goes to logcat until the host says otherwise
         */
        public Options(boolean logcatEnabled) {
            this.logcatEnabled = logcatEnabled;
        }
    }

    /**
     * Stores the application context of the given context. Later calls replace it.
     */
    public static void init(Context context, Options options) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        Context app = context.getApplicationContext();
        AppContext.context = app != null ? app : context;
        LoggerSettings.setLogcatEnabled((options != null ? options : Options.DEFAULT).logcatEnabled);
    }

    /**
     * @throws IllegalStateException before init
     */
    public static Context get() {
        Context current = context;
        if (current == null) {
            throw new IllegalStateException("AppContext is not initialized");
        }
        return current;
    }

    public static Context getContext() {
        return get();
    }

    /**
     * The app's private files folder, e.g. /data/data/app/files.
     */
    public static String getDataDirectory() {
        return get().getFilesDir().getAbsolutePath();
    }

    public static boolean isMainThread() {
        return ThreadChecks.isMainThread();
    }

    /**
     * Runs the task at once when on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            MainHandler.HANDLER.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /**
     * Always posts the task to the main thread's queue, even from the main thread.
     */
    public static void postToMainThread(Runnable task) {
        MainHandler.HANDLER.post(task);
    }
}
