package com.pf.common.network;

import io.reactivex.functions.Function;

/**
 * Turns the final progress event into the download result.
 */
final class ToDownloadResult implements Function<Download.Progress, Download.Result> {
    @Override
    public Download.Result apply(Download.Progress progress) {
        return new FileDownloadTask.FileDownloadResult(((FileDownloadTask.ProgressEvent) progress).state);
    }
}
