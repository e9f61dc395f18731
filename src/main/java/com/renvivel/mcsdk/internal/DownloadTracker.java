package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;

import com.pf.common.network.DownloadTask;

import java.util.List;

/**
 * What the download helpers see of the request that started a download: they stop at the next
 * step once the request is canceled, and hand it the downloads they start so that canceling the
 * request cancels them too.
 */
public interface DownloadTracker {

    /**
     * @throws SkipCallbackException when the request has been canceled.
     */
    void ensureActive();

    boolean isCanceled();

    /**
     * Cancels the given downloads when the request is canceled; at once if it already is.
     */
    void track(@NonNull List<? extends DownloadTask> downloads);
}
