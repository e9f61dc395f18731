package com.renvivel.mcsdk;

/** A {@link MakeupCam.Callback} that ignores every result. */
final class NoOpCallback implements MakeupCam.Callback {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
