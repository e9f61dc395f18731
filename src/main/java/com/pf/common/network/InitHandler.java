package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Runs the one-time init that every request waits for. The future completes with the server
 * domain, or fails when no init succeeded.
 */
public interface InitHandler {
    ListenableFuture<String> requestInit(NetworkTaskManager.TaskSubmitter submitter);
}
