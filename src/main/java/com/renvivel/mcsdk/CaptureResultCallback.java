package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * Completes the capture future of a camera picture with what the live makeup controller
 * captured.
 */
final class CaptureResultCallback implements LiveMakeupCtrl.CaptureCallback {

    private final MakeupCamInternal engine;
    private final SettableFuture<LiveMakeupCtrl.CaptureResult> future;

    CaptureResultCallback(@NonNull MakeupCamInternal engine, @NonNull SettableFuture<LiveMakeupCtrl.CaptureResult> future) {
        this.engine = engine;
        this.future = future;
    }

    @Override
    public void onCaptured(@NonNull LiveMakeupCtrl.CaptureResult result) {
        Log.debug("CaptureResultCallback", "captured. engine=" + engine);
        future.set(result);
    }

    @Override
    public void onFailure(@NonNull Throwable throwable) {
        future.setException(throwable);
    }
}
