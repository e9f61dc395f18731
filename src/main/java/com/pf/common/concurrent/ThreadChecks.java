package com.pf.common.concurrent;

import android.os.Looper;

/**
 * Checks for the thread a call runs on.
 */
public final class ThreadChecks {

    private ThreadChecks() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @throws IllegalStateException when called on the main thread
     */
    public static void checkWorkerThread() {
        if (isMainThread()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }

    public static void checkBackgroundThread() {
        checkWorkerThread();
    }

    public static void ensureWorkerThread() {
        checkWorkerThread();
    }

    public static void checkNotMainThread() {
        checkWorkerThread();
    }

    public static void verify() {
        checkWorkerThread();
    }

}
