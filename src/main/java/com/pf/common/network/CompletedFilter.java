package com.pf.common.network;

import io.reactivex.functions.Predicate;

/**
 * Passes only the final progress event, the one that carries the downloaded file.
 */
final class CompletedFilter implements Predicate<Download.Progress> {
    @Override
    public boolean test(Download.Progress progress) {
        FileDownloadTask.ProgressEvent event = (FileDownloadTask.ProgressEvent) progress;
        return new FileDownloadTask.FileDownloadResult(event.state).getFile() != null;
    }
}
