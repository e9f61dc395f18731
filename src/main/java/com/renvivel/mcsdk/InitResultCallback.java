package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.pf.common.AppContext;

/**
 * Reports the end of an init to one caller's callback, on the main thread: onInitialized when it
 * succeeded, else onFailure with the error code of the failure.
 */
final class InitResultCallback implements FutureCallback<Object> {

    private final MakeupLib.InitialCallbackWrapper initialCallback;

    InitResultCallback(@NonNull MakeupLib.InitialCallbackWrapper initialCallback) {
        this.initialCallback = initialCallback;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        AppContext.runOnMainThread(initialCallback::notifyInitialized);
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        final ErrorCode errorCode = ErrorCodes.toErrorCode(t);
        AppContext.runOnMainThread(() -> initialCallback.notifyFailure(errorCode));
    }
}
