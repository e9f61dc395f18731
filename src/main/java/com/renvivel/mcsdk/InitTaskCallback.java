package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

/**
 * Waits for the release that was running when init was called, then starts the init pipeline.
 * A failed release still ends in RELEASED, so the init starts either way.
 */
final class InitTaskCallback implements FutureCallback<Object> {

    private final MakeupLib.ModelSource modelSource;
    private final SettableFuture<Object> engineInitFuture;
    @Nullable
    private final Path preloadPath;
    private final Configuration configuration;
    private final MakeupLib.InitialCallbackWrapper initialCallback;

    InitTaskCallback(@NonNull MakeupLib.ModelSource modelSource,
                     @NonNull SettableFuture<Object> engineInitFuture,
                     @Nullable Path preloadPath,
                     @NonNull Configuration configuration,
                     @NonNull MakeupLib.InitialCallbackWrapper initialCallback) {
        this.modelSource = modelSource;
        this.engineInitFuture = engineInitFuture;
        this.preloadPath = preloadPath;
        this.configuration = configuration;
        this.initialCallback = initialCallback;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        start();
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Log.warn("MakeupLib", "The previous release failed; init starts anyway.", t);
        start();
    }

    private void start() {
        try {
            MakeupLib.runInitPipeline(modelSource, engineInitFuture, preloadPath, configuration, initialCallback);
        } catch (Throwable t) {
            // The pipeline reports its own errors through the future; this only catches a
            // failure to build it, so the waiting callbacks still hear of it.
            Log.error("MakeupLib", "Start init pipeline failed.", t);
            // The state is written on the main thread only, as the pipelines do.
            AppContext.runOnMainThread(() -> {
                MakeupLib.state = MakeupLib.State.RELEASED;
                engineInitFuture.setException(t);
            });
        }
    }
}
