package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Entry point of the SDK's network start-up: runs (or joins) the SDK init.
 */
public final class NetworkTaskManager {

    private static final NetworkTaskManager INSTANCE = new NetworkTaskManager();
    private static final InitNetworkTask INIT_TASK = new InitNetworkTask();

    private NetworkTaskManager() {
    }

    public static NetworkTaskManager getInstance() {
        return INSTANCE;
    }

    public static InitNetworkTask getInitTask() {
        return INIT_TASK;
    }

    /**
     * Starts the SDK init if it is not running or done; the future completes with the server
     * domain, or fails when no init domain answered OK.
     */
    public ListenableFuture<String> fetchInitStatus() {
        return INIT_TASK.start();
    }
}
