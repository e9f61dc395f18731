package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * A running download. The download calls only observe it: they attach progress listeners and
 * return its result; calling them again does not download again.
 */
public interface DownloadTask {

    Single<Download.Result> download();

    Single<Download.Result> download(Consumer<Download.Progress> onProgress);

    /**
     * onProgress runs on scheduler when one is given, else on the reporting thread.
     */
    Single<Download.Result> download(Consumer<Download.Progress> onProgress, Scheduler scheduler);

    ListenableFuture<Download.Result> downloadWithListener(ProgressListener progressListener);

    default ListenableFuture<Download.Result> download(DownloadProgressListener progressListener) {
        return downloadWithListener(progressListener);
    }

    /**
     * Fraction done, from 0 to 1.
     */
    double getProgress();

    boolean cancel();

    boolean isCancelled();
}
