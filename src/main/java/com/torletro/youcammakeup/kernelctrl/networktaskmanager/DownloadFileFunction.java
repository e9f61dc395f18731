/*
 * Guava AsyncFunction that takes a File produced by an earlier step and returns the next future,
 * which comes from DownloadTasks.DownloadTask.access$3000 called with the captured owner task and
 * TaskHandle. This is the shape that Guava's Futures.transformAsync accepts.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.guava.TaskHandle;

import java.io.File;

final class DownloadFileFunction implements AsyncFunction {
    private final DownloadTasks.DownloadTask owner;
    private final TaskHandle task;

    private DownloadFileFunction(DownloadTasks.DownloadTask owner, TaskHandle task) {
        this.owner = owner;
        this.task = task;
    }

    public static AsyncFunction create(DownloadTasks.DownloadTask owner, TaskHandle task) {
        return new DownloadFileFunction(owner, task);
    }

    @Override
    public ListenableFuture apply(Object input) {
        return DownloadTasks.DownloadTask.access$3000(owner, task, (File) input);
    }
}
