package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * Completes the capture future of a picture taken from a caller's NV21 buffer.
 */
final class BufferCaptureResultCallback extends CaptureResultCallback {

    BufferCaptureResultCallback(@NonNull MakeupCamInternal engine, @NonNull SettableFuture<LiveMakeupCtrl.CaptureResult> future) {
        super(engine, future, "BufferCaptureResultCallback", "buffer captured.");
    }
}
