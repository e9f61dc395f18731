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
final class TakePictureCallback implements FutureCallback<LiveMakeupCtrl.CaptureResult> {

    private static final String TAG = "TakePictureCallback";

    private final MakeupCamInternal engine;
    private final MakeupCam.PictureCallback callback;

    TakePictureCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.PictureCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable LiveMakeupCtrl.CaptureResult result) {
        if (result == null || result.getPicture() == null) {
            onFailure(new IllegalStateException("No picture captured."));
            return;
        }
        Log.debug(TAG, "picture taken. engine=" + engine);
        AppContext.runOnMainThread(() -> callback.onPictureTaken(result.getThumbnail(), result.getPicture()));
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Log.error(TAG, "takePicture failed.", t);
        AppContext.runOnMainThread(() -> callback.onFailure(t));
    }
}
