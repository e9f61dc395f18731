/*
 * Follows the future of one look thumbnail download and logs how it ended. When the future was
 * cancelled, it also cancels the DownloadTask behind that future, so the transfer itself stops.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.DownloadInfo;
import com.pf.common.network.DownloadTask;
import com.pf.common.utility.Log;

/**
 * Logs the end of a look thumbnail download and stops the download when its result was
 * cancelled.
 */
final class ThumbnailDownloadCallback implements FutureCallback<DownloadInfo.Result> {

    private final ListenableFuture<DownloadInfo.Result> future;
    private final DownloadTask task;

    ThumbnailDownloadCallback(ListenableFuture<DownloadInfo.Result> future, DownloadTask task) {
        this.future = future;
        this.task = task;
    }

    @Override
    public void onSuccess(DownloadInfo.Result result) {
        Log.d("DownloadMakeupHandle", "thumbnail downloaded. file=" + result.getFile());
    }

    @Override
    public void onFailure(Throwable t) {
        // A cancelled future also arrives here. Only that case cancels the task; any other failure
        // is just logged.
        if (future.isCancelled()) {
            task.cancel();
        }
        Log.w("DownloadMakeupHandle", "thumbnail download failed", t);
    }
}
