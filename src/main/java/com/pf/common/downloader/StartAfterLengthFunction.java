/*
 * Continues a download once its length lookup has finished. It logs how long the lookup took and
 * sets the single task's byte range when the length is positive. It then submits that one task
 * through the manager's TaskSubmitter and turns the file it yields into a DownloadResult with one
 * PartReport, for part 0.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.Collections;

/**
 * Once the file length is known, downloads the file in one stream with the manager's
 * unknown-size task (its range set to the length when there is one) and reports that part.
 */
final class StartAfterLengthFunction implements AsyncFunction<Integer, MultiPartTaskManager.DownloadResult> {

    private final MultiPartTaskManager manager;
    private final long startNanos;
    private final UnknownSizeTask task;

    StartAfterLengthFunction(MultiPartTaskManager manager, long startNanos, UnknownSizeTask task) {
        this.manager = manager;
        this.startNanos = startNanos;
        this.task = task;
    }

    @Override
    public ListenableFuture<MultiPartTaskManager.DownloadResult> apply(Integer length) {
        // Elapsed nanoseconds divided by 1000000 give milliseconds; for example, 2500000000 ns
        // logs 2500 ms.
        Log.debug("MultiPartTaskManager", "[#" + manager.id + "] length=" + length + " after "
                + (System.nanoTime() - startNanos) / 1000000 + " ms");
        // A null, zero or negative length keeps the range the task already has. For an
        // UnknownSizeTask that is 0 to -1. A length of 100 gives the inclusive range 0 to 99.
        if (length != null && length > 0) {
            task.setRange(0, length - 1);
        }
        SettableFuture<File> done = SettableFuture.create();
        manager.new TaskSubmitter(Collections.<Task>singletonList(task), done, true).submit();
        // The mapping runs on the thread that completes done, and a failure or cancellation of
        // done passes on to the returned future.
        return Futures.transform(done, file -> MultiPartTaskManager.DownloadResult.create(task.getUri(), file,
                Collections.singletonList(new MultiPartTaskManager.PartReport(0, task))), MoreExecutors.directExecutor());
    }
}
