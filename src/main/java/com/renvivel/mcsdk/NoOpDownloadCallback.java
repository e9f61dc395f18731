package com.renvivel.mcsdk;

/** A {@link MakeupCam.DownloadAndApplyCallback} that ignores every result. */
final class NoOpDownloadCallback implements MakeupCam.DownloadAndApplyCallback {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }

    @Override
    public void downloadProgress(double percentage) {
    }
}
