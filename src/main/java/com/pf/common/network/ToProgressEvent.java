package com.pf.common.network;

import io.reactivex.functions.Function;

/**
 * Wraps a progress state as the Download.Progress handed to callers.
 */
final class ToProgressEvent implements Function<FileDownloadTask.ProgressState, Download.Progress> {
    @Override
    public Download.Progress apply(FileDownloadTask.ProgressState state) {
        return new FileDownloadTask.ProgressEvent(state);
    }
}
