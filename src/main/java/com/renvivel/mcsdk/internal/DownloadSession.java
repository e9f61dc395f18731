package com.renvivel.mcsdk.internal;

/**
 * The request behind a SKU or look download started by the public API. {@link CancelableTask}
 * implements it.
 */
public interface DownloadSession extends DownloadManager {

    /** Used where no request is behind a download. It is never canceled and keeps nothing. */
    DownloadSession DEFAULT = CancelableTask.NONE;

    /**
     * @throws SkipCallbackException when the request has been canceled.
     */
    void checkCancelled();
}
