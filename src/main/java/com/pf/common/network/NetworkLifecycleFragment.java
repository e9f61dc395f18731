/*
 * attach either cancels the task at once or registers a watcher with the Application. A listener
 * on the task's future unregisters it when the task completes, and onActivityDestroyed unregisters
 * it when the Activity goes.
 */
package com.pf.common.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.common.util.concurrent.MoreExecutors;

/**
 * Ties a task to an Activity: when the Activity is destroyed before the task is done, the task's
 * future is cancelled. The watcher removes itself once the task is done.
 */
final class NetworkLifecycleFragment implements Application.ActivityLifecycleCallbacks {

    private final NetworkTask<?> task;
    private final Activity activity;
    private final Application application;

    private NetworkLifecycleFragment(NetworkTask<?> task, Activity activity) {
        this.task = task;
        this.activity = activity;
        this.application = activity.getApplication();
    }

    static void attach(NetworkTask<?> task, Activity activity) {
        // The Activity is already on its way out, so the task is cancelled now instead of waiting
        // for a callback.
        if (activity.isFinishing() || activity.isDestroyed()) {
            task.getFuture().cancel(false);
            return;
        }
        final NetworkLifecycleFragment watcher = new NetworkLifecycleFragment(task, activity);
        // No Application to register with: the task runs on unwatched.
        if (watcher.application == null) {
            return;
        }
        watcher.application.registerActivityLifecycleCallbacks(watcher);
        // Direct executor: unregistering happens on whichever thread completes the future,
        // including a cancel from onActivityDestroyed.
        task.getFuture().addListener(() -> watcher.application.unregisterActivityLifecycleCallbacks(watcher),
                MoreExecutors.directExecutor());
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Callbacks arrive for every Activity of the app; only the watched instance counts,
        // compared by identity.
        if (destroyed == activity) {
            application.unregisterActivityLifecycleCallbacks(this);
            task.getFuture().cancel(false);
        }
    }

    /**
     * The remaining events are ignored; the interface requires them.
     */
    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
