/*
 * Hands each DownloadProgress update from an RxJava stream to
 * ApplyEffectUtility.onDownloadProgress, along with the callback captured at creation.
 */
package com.renvivel.mcsdk;

import com.pf.common.network.download.DownloadProgress;

import io.reactivex.functions.Consumer;

final class DownloadResultConsumer implements Consumer {

    private final MakeupCam.DownloadAndApplyCallback callback;

    private DownloadResultConsumer(final MakeupCam.DownloadAndApplyCallback callback) {
        this.callback = callback;
    }

    public static Consumer create(final MakeupCam.DownloadAndApplyCallback callback) {
        return new DownloadResultConsumer(callback);
    }

    @Override
    public void accept(Object o) {
        // Items that are not DownloadProgress fail this cast.
        ApplyEffectUtility.onDownloadProgress(callback, (DownloadProgress)o);
    }
}
