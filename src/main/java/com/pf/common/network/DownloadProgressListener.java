package com.pf.common.network;

/**
 * Progress listener of DownloadTask.download(DownloadProgressListener).
 */
public interface DownloadProgressListener extends ProgressListener {
}
