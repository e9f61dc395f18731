/*
 * Reacts to the end of a download result and shuts down the manager's attempt executor both on
 * success and on failure. On failure it first checks whether the result itself was cancelled: if
 * so, it cancels every task and the submitted future, and otherwise it asks the manager to adjust
 * its pool size.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.util.List;

/**
 * Ends a started download: a cancelled result cancels its tasks; in every case the manager's
 * attempt thread is let go.
 */
final class SubmitAllCallback implements FutureCallback<MultiPartTaskManager.DownloadResult> {

    private final MultiPartTaskManager manager;
    private final ListenableFuture<MultiPartTaskManager.DownloadResult> result;
    private final SettableFuture<File> submitted;
    private final List<Task> tasks;

    SubmitAllCallback(MultiPartTaskManager manager, ListenableFuture<MultiPartTaskManager.DownloadResult> result,
                      SettableFuture<File> submitted, List<Task> tasks) {
        this.manager = manager;
        this.result = result;
        this.submitted = submitted;
        this.tasks = tasks;
    }

    @Override
    public void onSuccess(MultiPartTaskManager.DownloadResult downloadResult) {
        manager.attemptExecutor.shutdown();
    }

    @Override
    public void onFailure(Throwable t) {
        // Guava reports a cancelled future to onFailure, so isCancelled tells a cancel apart from
        // a download error.
        if (result.isCancelled()) {
            for (Task task : tasks) {
                task.cancel(false);
            }
            submitted.cancel(false);
        } else {
            manager.adjustPoolSize();
        }
        manager.attemptExecutor.shutdown();
    }
}
