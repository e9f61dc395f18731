package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.pf.common.check.Checks;

/**
 * Lets a {@link MakeupCam.Callback} stand where a {@link MakeupCam.DownloadAndApplyCallback} is
 * expected; the download progress is dropped.
 */
final class DownloadAndApplyCallbackAdapter implements MakeupCam.DownloadAndApplyCallback {

    private final MakeupCam.Callback callback;

    DownloadAndApplyCallbackAdapter(@NonNull MakeupCam.Callback callback) {
        this.callback = Checks.checkNotNull(callback, "callback can't be null");
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onFailure(@NonNull ErrorCode errorCode) {
        callback.onFailure(errorCode);
    }

    @Override
    public void downloadProgress(double percentage) {
    }
}
