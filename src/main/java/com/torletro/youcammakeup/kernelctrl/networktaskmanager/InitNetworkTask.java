package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.util.Pair;

import com.torletro.youcammakeup.kernelctrl.c.SdkPreferences;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * The SDK init as one task: start it, read its last answer, forget it.
 */
public final class InitNetworkTask {

    InitNetworkTask() {
    }

    ListenableFuture<String> start() {
        return NetworkSingletons.getInitHandler().requestInit(NetworkSingletons.getTaskManager().getSubmitter());
    }

    /**
     * Forgets the init, so the next request runs it again. An init already running still
     * applies its answer.
     */
    public void cancel() {
        NetworkSingletons.getInitHandler().resetInitState();
    }

    /**
     * The init domain that answered and its answer; null before a successful init.
     */
    public static Pair<String, InitResponse> getInitResult() {
        return SdkInitHandler.getCachedInitResponse();
    }

    /**
     * Switches preview mode (SKU sets are then requested as product "Preview"); the next request
     * runs the init again.
     */
    public static void setPreviewMode(boolean enable) {
        SdkPreferences.getInstance().setPreviewMode(enable);
        NetworkSingletons.getInitHandler().resetInitState();
    }

    public static boolean isPreviewMode() {
        return SdkPreferences.getInstance().isPreviewMode();
    }
}
