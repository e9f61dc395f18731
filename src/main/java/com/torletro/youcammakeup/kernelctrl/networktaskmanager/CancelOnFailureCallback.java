/*
 * Future callback that tells a TaskObserver when the watched future ends through cancellation.
 * Successful results are cast to Downloader.DownloadResult and passed to onResult, which does
 * nothing.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.support.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.Downloader;
import com.pf.common.network.TaskObserver;

final class CancelOnFailureCallback implements FutureCallback {
    final ListenableFuture future;
    final TaskObserver listener;

    CancelOnFailureCallback(ListenableFuture future, TaskObserver listener) {
        this.future = future;
        this.listener = listener;
    }

    @Override
    public void onSuccess(@NonNull Object result) {
        // A result of any other type makes this cast throw ClassCastException.
        onResult((Downloader.DownloadResult) result);
    }

    public void onResult(@NonNull Downloader.DownloadResult result) {
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        // Failures other than cancellation are dropped without notifying the listener.
        if (future.isCancelled()) {
            listener.onCancelled();
        }
    }
}
