package com.pf.common.network;

import com.pf.common.downloader.MultiPartTaskManager;

/**
 * Follows the stages of a download: request start, download start, progress, completion or error,
 * cancellation and finish.
 */
public interface DownloadListener {
    void onRequestStart();

    void onProgress(MultiPartTaskManager.Progress progress);

    void onError(Throwable e);

    void onDownloadStart();

    void onDownloadComplete();

    void onFinish();

    void onCancel();
}
