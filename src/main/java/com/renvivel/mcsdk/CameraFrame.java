package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * One camera preview frame in NV21 format, as the app sends it to
 * {@link MakeupCam#sendCameraBuffer(CameraFrame)}.
 */
@Keep
@KeepPublicClassMembers
public final class CameraFrame {

    @NonNull
    public final byte[] data;
    public final int width;
    public final int height;
    /** Clockwise rotation of the frame in degrees. */
    public final int orientation;
    /** Whether this is the first frame since the camera opened. */
    public final boolean isFirstFrame;

    @Nullable
    private LiveMakeupCtrl.FrameData frameData;

    public CameraFrame(@NonNull byte[] data, int width, int height, boolean isFirstFrame) {
        this(data, width, height, 0, isFirstFrame);
    }

    public CameraFrame(@NonNull byte[] data, int width, int height, int orientation, boolean isFirstFrame) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.isFirstFrame = isFirstFrame;
    }

    /** Ties this frame to the frame data the engine processes it as. */
    void bind(@NonNull LiveMakeupCtrl.FrameData frameData) {
        this.frameData = frameData;
    }

    /** The frame data this frame was processed as, or null before it was sent. */
    @Nullable
    LiveMakeupCtrl.FrameData getFrameData() {
        return frameData;
    }
}
