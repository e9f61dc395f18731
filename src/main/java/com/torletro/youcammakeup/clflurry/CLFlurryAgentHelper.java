package com.torletro.youcammakeup.clflurry;

import android.content.Context;

import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.utility.Log;
import com.torletro.uma.UMA;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands analytics events to the delivery service one at a time on a background thread. Events
 * sent before init or after onStop are dropped.
 */
public final class CLFlurryAgentHelper {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(
            NamedThreadFactory.create("CLFlurryAgentHelper#"));

    private static volatile Context context;
    private static volatile boolean started;

    private CLFlurryAgentHelper() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * Starts a session: events are reported from now on.
     */
    public static void onStart() {
        started = true;
    }

    /**
     * Ends the session and sends what is queued.
     */
    public static void onStop() {
        started = false;
        executor.execute(UMA::flush);
    }

    public static void sendEvent(CLFlurryEvent event) {
        if (context == null || !started) {
            Log.d("CLFlurryAgentHelper", "not started, drop event " + event.getName());
            return;
        }
        executor.execute(new ReportTask(event));
    }
}
