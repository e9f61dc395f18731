/*
 * Delivers a capture result from the camera future to a picture callback. A null result or a
 * missing picture is turned into a failure, each outcome is logged under the tag given at
 * construction, and the caller's callback always runs on the main thread. Subclasses only change
 * the tag and messages through the five-argument constructor.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * Hands a camera picture to the caller on the main thread: the thumbnail and the full-size
 * picture with the effects.
 */
class TakePictureCallback implements FutureCallback<LiveMakeupCtrl.CaptureResult> {

    private final String tag;
    private final String takenMessage;
    private final String failedMessage;
    private final MakeupCamInternal engine;
    private final MakeupCam.PictureCallback callback;

    TakePictureCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.PictureCallback callback) {
        this(engine, callback, "TakePictureCallback", "picture taken.", "takePicture failed.");
    }

    /**
     * The tag and messages go into the log lines.
     */
    TakePictureCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.PictureCallback callback,
                        String tag, String takenMessage, String failedMessage) {
        this.engine = engine;
        this.callback = callback;
        this.tag = tag;
        this.takenMessage = takenMessage;
        this.failedMessage = failedMessage;
    }

    @Override
    public void onSuccess(@Nullable LiveMakeupCtrl.CaptureResult result) {
        // Sending this through onFailure gives the caller a single onFailure with an
        // IllegalStateException instead of a null picture.
        if (result == null || result.getPicture() == null) {
            onFailure(new IllegalStateException("No picture captured."));
            return;
        }
        Log.debug(tag, takenMessage + " engine=" + engine);
        // Only the picture is checked; the thumbnail is passed on unchecked.
        AppContext.runOnMainThread(() -> callback.onPictureTaken(result.getThumbnail(), result.getPicture()));
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        // The error is logged on the calling thread, before the callback is posted to the main
        // thread.
        Log.error(tag, failedMessage, t);
        AppContext.runOnMainThread(() -> callback.onFailure(t));
    }
}
