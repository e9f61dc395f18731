package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * Completes the capture future of a camera picture with what the live makeup controller
 * captured.
 */
class CaptureResultCallback implements LiveMakeupCtrl.CaptureCallback {

    private final MakeupCamInternal engine;
    private final SettableFuture<LiveMakeupCtrl.CaptureResult> future;
    private final String tag;
    private final String capturedMessage;

    CaptureResultCallback(@NonNull MakeupCamInternal engine, @NonNull SettableFuture<LiveMakeupCtrl.CaptureResult> future) {
        this(engine, future, "CaptureResultCallback", "captured.");
    }

    /**
     * The tag and message go into the log line of a capture.
     */
    CaptureResultCallback(@NonNull MakeupCamInternal engine, @NonNull SettableFuture<LiveMakeupCtrl.CaptureResult> future,
                          String tag, String capturedMessage) {
        this.engine = engine;
        this.future = future;
        this.tag = tag;
        this.capturedMessage = capturedMessage;
    }

    @Override
    public void onCaptured(@NonNull LiveMakeupCtrl.CaptureResult result) {
        Log.debug(tag, capturedMessage + " engine=" + engine);
        future.set(result);
    }

    @Override
    public void onFailure(@NonNull Throwable throwable) {
        future.setException(throwable);
    }
}
