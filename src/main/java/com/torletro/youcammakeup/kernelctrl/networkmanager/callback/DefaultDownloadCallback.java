/*
 * A single shared callback for downloads that have no caller-side callback: it writes a debug line
 * when a download completes and a warning with the cause when one fails.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.callback;

import com.pf.common.network.DownloadCallback;
import com.pf.common.utility.Log;

/**
 * The callback of downloads nobody follows: it only logs.
 */
public final class DefaultDownloadCallback implements DownloadCallback {

    /**
     * The private constructor makes this the only instance; it holds no state, so every download
     * can share it.
     */
    public static final DefaultDownloadCallback INSTANCE = new DefaultDownloadCallback();

    private DefaultDownloadCallback() {
    }

    @Override
    public void onComplete() {
        Log.d("DefaultDownloadCallback", "download complete");
    }

    @Override
    public void onError(Throwable t) {
        Log.w("DefaultDownloadCallback", "download failed", t);
    }
}
