package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

/**
 * Reports the end of a release to one caller, on the main thread. A failed release still leaves
 * the SDK RELEASED, so the caller hears onReleased either way.
 */
final class ReleaseResultCallback implements FutureCallback<Object> {

    private final MakeupLib.ReleaseCallback releaseCallback;

    ReleaseResultCallback(@NonNull MakeupLib.ReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        AppContext.runOnMainThread(releaseCallback::onReleased);
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Log.warn("MakeupLib", "Release failed.", t);
        AppContext.runOnMainThread(releaseCallback::onReleased);
    }
}
