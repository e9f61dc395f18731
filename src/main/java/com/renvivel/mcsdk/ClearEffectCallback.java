/*
 * Receives the result of a clear on the camera engine and passes it to the app's
 * MakeupCam.Callback. Both success and failure are posted to the main thread.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

/**
 * Reports the end of a camera clear to the caller on the main thread. A clear superseded by a
 * newer request reports nothing.
 */
final class ClearEffectCallback implements FutureCallback<ApplyEffectCtrl.Configuration> {

    private static final String TAG = "ClearEffectCallback";

    private final MakeupCamInternal engine;
    private final MakeupCam.Callback callback;

    ClearEffectCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.Callback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable ApplyEffectCtrl.Configuration result) {
        Log.debug(TAG, "clearEffect done. engine=" + engine);
        // Posted so the app's callback always runs on the UI thread, whatever thread completed the
        // future.
        AppContext.runOnMainThread(callback::onSuccess);
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        // A canceled clear is only logged at verbose level, and the callback is never called for
        // it.
        if (t instanceof SkipCallbackException) {
            Log.verbose(TAG, "clearEffect canceled.", t);
            return;
        }
        Log.error(TAG, "clearEffect failed.", t);
        // The error code is worked out here, before posting, so the main-thread task only delivers
        // a fixed value.
        final ErrorCode errorCode = ErrorCodes.fromThrowable(t);
        AppContext.runOnMainThread(() -> callback.onFailure(errorCode));
    }
}
