/*
 * Forwards an init result to a plain callback: success becomes onInitialized with no arguments,
 * and failure becomes onFailure with only the main error code. Any map of per-preload errors is
 * not passed on.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.pf.common.check.Checks;
import com.pf.common.utility.Log;

import java.util.Map;

/**
 * Lets an {@link MakeupLib.InitialCallback} stand where an
 * {@link MakeupLib.InitialWithPreloadCallback} is expected. It has no preload, so the preload
 * errors are only logged.
 */
final class InitialCallbackAdapter implements MakeupLib.InitialWithPreloadCallback {

    private final MakeupLib.InitialCallbackWrapper wrapper;
    private final MakeupLib.InitialCallback callback;

    InitialCallbackAdapter(@NonNull MakeupLib.InitialCallbackWrapper wrapper,
                           @NonNull MakeupLib.InitialCallback callback) {
        this.wrapper = wrapper;
        // The callback is checked for null here, so a missing callback fails at construction and
        // not later, when the init result arrives.
        this.callback = Checks.checkNotNull(callback, "initialCallback can't be null!");
    }

    @Override
    public void onInitialized(Map<String, ErrorCode> errorCode) {
        // A null or empty map means no preload failed, so nothing is logged.
        if (errorCode != null && !errorCode.isEmpty()) {
            Log.warn("InitialCallbackAdapter", "[onInitialized] preload errors are dropped: " + wrapper.preloadErrors);
        }
        callback.onInitialized();
    }

    @Override
    public void onFailure(ErrorCode errorCode, Map<String, ErrorCode> preloadErrors) {
        callback.onFailure(errorCode);
    }
}
