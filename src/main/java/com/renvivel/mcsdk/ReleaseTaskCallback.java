package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

/**
 * Waits for the init that was running when release was called, then starts the release
 * pipeline, whether that init succeeded or failed.
 */
final class ReleaseTaskCallback implements FutureCallback<Object> {

    private final SettableFuture<Object> engineReleaseFuture;

    ReleaseTaskCallback(@NonNull SettableFuture<Object> engineReleaseFuture) {
        this.engineReleaseFuture = engineReleaseFuture;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        start();
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Log.info("MakeupLib", "The previous init failed; release goes on.");
        start();
    }

    private void start() {
        try {
            MakeupLib.runReleasePipeline(engineReleaseFuture);
        } catch (Throwable t) {
            Log.error("MakeupLib", "Start release pipeline failed.", t);
            // The state is written on the main thread only, as the pipelines do.
            AppContext.runOnMainThread(() -> {
                MakeupLib.state = MakeupLib.State.RELEASED;
                engineReleaseFuture.setException(t);
            });
        }
    }
}
