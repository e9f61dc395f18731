/*
 * This callback is attached to a batch's result future and shuts down the manager's attempt
 * executor on both success and failure, so that executor takes no new work once the batch ends.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Ends an awaited batch: a cancelled result cancels the batch; the manager's attempt thread is let
 * go.
 */
final class AwaitTasksCallback implements FutureCallback<MultiPartTaskManager.DownloadResult> {

    private final MultiPartTaskManager manager;
    private final ListenableFuture<MultiPartTaskManager.DownloadResult> result;
    private final ListenableFuture<?> allDone;

    AwaitTasksCallback(MultiPartTaskManager manager, ListenableFuture<MultiPartTaskManager.DownloadResult> result,
                       ListenableFuture<?> allDone) {
        this.manager = manager;
        this.result = result;
        this.allDone = allDone;
    }

    @Override
    public void onSuccess(MultiPartTaskManager.DownloadResult downloadResult) {
        manager.attemptExecutor.shutdown();
    }

    @Override
    public void onFailure(Throwable t) {
        // Only cancellation is passed on: cancel(false) stops allDone without interrupting work
        // already running, while an ordinary failure leaves allDone to finish on its own.
        if (result.isCancelled()) {
            allDone.cancel(false);
        }
        manager.attemptExecutor.shutdown();
    }
}
