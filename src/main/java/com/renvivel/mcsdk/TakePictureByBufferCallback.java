package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

/**
 * Hands a picture taken from a caller's NV21 buffer to the caller on the main thread: the
 * thumbnail and the full-size picture with the effects.
 */
final class TakePictureByBufferCallback extends TakePictureCallback {

    TakePictureByBufferCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.PictureCallback callback) {
        super(engine, callback, "TakePictureByBuffer", "picture taken from buffer.", "takePictureByBuffer failed.");
    }
}
