package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.renvivel.mcsdk.internal.ErrorCodes;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.video.VideoRecorder;

/**
 * Passes the video recorder's reports on to the caller: each encoded frame's position as it
 * comes, and a failure on the main thread.
 */
final class VideoRecordingCallback implements VideoRecorder.Callback {

    private final MakeupCamInternal engine;
    private final MakeupCam.VideoCallback callback;

    VideoRecordingCallback(@NonNull MakeupCamInternal engine, @NonNull MakeupCam.VideoCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void onFrameEncoded(long positionMicros) {
        callback.onFrameEncoded(positionMicros);
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.error("VideoRecordingCallback", "recording failed. engine=" + engine, throwable);
        final ErrorCode errorCode = ErrorCodes.fromThrowable(throwable);
        AppContext.runOnMainThread(() -> callback.onFailure(errorCode));
    }
}
