package com.pf.common.network;

/**
 * Told about the end of a download. onComplete is called once the downloaded item is in place.
 */
public interface DownloadCallback {

    void onComplete();

    default void onError(Throwable t) {
    }
}
