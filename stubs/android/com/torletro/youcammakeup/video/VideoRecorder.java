package com.torletro.youcammakeup.video;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.torletro.clgpuimage.BaseGlFilter;

/**
 * STAND-IN for the camera video recorder (no hardware encoder here). It keeps the recording state,
 * counts the frames that arrive while recording and reports each as encoded at the position the
 * frame rate gives; nothing is written to the destination path.
 */
public class VideoRecorder {

    /** Told about the recording. */
    public interface Callback {
        void onFrameEncoded(long positionMicros);

        void onFailure(Throwable throwable);
    }

    private final BaseGlFilter filter = new BaseGlFilter();
    private volatile boolean preparing;
    private volatile boolean recording;
    @Nullable
    private volatile Callback callback;
    @Nullable
    private String path;
    private int frameRate = 30;
    private long frames;

    public VideoRecorder() {
    }

    /** The filter that would hand rendered frames to the encoder. */
    public BaseGlFilter getFilter() {
        return filter;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPreparing() {
        return preparing;
    }

    /** Where frames are encoded into; the stand-in has no encoder surface. */
    @Nullable
    public Object getRecordingTarget() {
        return null;
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public synchronized void start(String path, int width, int height, int bitRate, int frameRate) {
        if (recording || preparing) {
            Log.warn("VideoRecorder", "start::already recording " + this.path);
            return;
        }
        if (width <= 0 || height <= 0 || bitRate <= 0 || frameRate <= 0) {
            throw new IllegalArgumentException("Invalid video settings " + width + "x" + height + ", bitRate=" + bitRate + ", frameRate=" + frameRate);
        }
        preparing = true;
        this.path = path;
        this.frameRate = frameRate;
        this.frames = 0;
        preparing = false;
        recording = true;
    }

    /** A rendered frame arrived; while recording it counts as encoded. */
    public void onFrameAvailable() {
        Callback current = callback;
        long position;
        synchronized (this) {
            if (!recording) {
                return;
            }
            position = frames * 1000000L / frameRate;
            frames++;
        }
        if (current != null) {
            current.onFrameEncoded(position);
        }
    }

    public synchronized void stop() {
        recording = false;
        preparing = false;
    }
}
