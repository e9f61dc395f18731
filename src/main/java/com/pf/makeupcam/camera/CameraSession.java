/*
 * Ties a camera view, a live makeup controller and an effect controller into one session, and owns
 * a single daemon thread on which effect commits and posted tasks run one at a time, in submission
 * order. Frames the live controller renders go straight to the camera view. The host drives the
 * session through its Controller: onResume and onCameraReady turn capture on, and onPause turns it
 * off. onDestroy releases the view and shuts the thread down, after which post and apply are
 * rejected.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;
import com.renvivel.mcsdk.CameraView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One camera try-on session on a camera view: its live makeup controller, the effect controller
 * and the camera thread on which effects are committed.
 */
public final class CameraSession {

    private final CameraView cameraView;
    private final LiveMakeupCtrl liveMakeupCtrl;
    private final ApplyEffectCtrl applyEffectCtrl;
    private final ApplyEffectCtrl.SdkSettings settings;
    private final Controller controller = new Controller();
    /**
     * A single worker means commits never overlap and run in the order that apply and post were
     * called; the daemon flag keeps this thread from holding the process alive.
     */
    private final ExecutorService cameraThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "CameraSession");
            thread.setDaemon(true);
            return thread;
        }
    });

    public CameraSession(@NonNull CameraView cameraView, @NonNull LiveMakeupCtrl liveMakeupCtrl,
                         @NonNull ApplyEffectCtrl.SdkSettings settings) {
        this.cameraView = cameraView;
        this.liveMakeupCtrl = liveMakeupCtrl;
        this.settings = settings;
        this.applyEffectCtrl = new ApplyEffectCtrl();
        // Registered once at construction, so every frame the live controller renders reaches this
        // session's view with its size unchanged.
        liveMakeupCtrl.setFrameListener(new LiveMakeupCtrl.FrameListener() {
            @Override
            public void onFrameRendered(int[] argb, int width, int height) {
                CameraSession.this.cameraView.onFrameRendered(argb, width, height);
            }
        });
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public LiveMakeupCtrl getLiveMakeupCtrl() {
        return liveMakeupCtrl;
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return applyEffectCtrl;
    }

    public ApplyEffectCtrl.SdkSettings getSettings() {
        return settings;
    }

    public Controller getController() {
        return controller;
    }

    /** Runs the task on the camera thread. */
    public void post(@NonNull Runnable task) {
        // Fire-and-forget: an exception thrown by the task is not reported to the caller. After
        // onDestroy the executor is shut down, and this call throws RejectedExecutionException.
        cameraThread.execute(task);
    }

    /** Commits the configuration on the camera thread; the future completes with it once applied. */
    public ListenableFuture<ApplyEffectCtrl.Configuration> apply(@NonNull final ApplyEffectCtrl.Configuration configuration) {
        // Wrapping the commit in a future task lets callers wait on or chain the result; if commit
        // throws, the future fails with that exception.
        ListenableFutureTask<ApplyEffectCtrl.Configuration> task = ListenableFutureTask.create(() -> applyEffectCtrl.commit(configuration));
        cameraThread.execute(task);
        return task;
    }

    /**
     * The session's lifecycle and camera settings, driven by the host's calls.
     */
    public final class Controller {
        private int pictureQuality = 100;
        private boolean capturePreview;
        private int previewWidth;
        private int previewHeight;
        private boolean ready;
        private boolean resumed;

        Controller() {
        }

        /** JPEG quality 0..100 of captured pictures. */
        public void setPictureQuality(int quality) {
            // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
            pictureQuality = Math.max(0, Math.min(100, quality));
        }

        public int getPictureQuality() {
            return pictureQuality;
        }

        /** Whether captures come from the preview frames rather than a separate still capture. */
        public void setCapturePreview(boolean capturePreview) {
            this.capturePreview = capturePreview;
        }

        public boolean isCapturePreview() {
            return capturePreview;
        }

        public void onCreate() {
            Log.debug("CameraSession", "onCreate");
        }

        public void onResume() {
            resumed = true;
            // Capture follows whichever of onResume, onPause, onCameraReady and onDestroy ran
            // last; onResume turns it on even before the camera is ready.
            liveMakeupCtrl.setCapturing(true);
        }

        public void onPause() {
            resumed = false;
            liveMakeupCtrl.setCapturing(false);
        }

        public void onDestroy() {
            ready = false;
            liveMakeupCtrl.setCapturing(false);
            // The view is released before the thread is shut down; tasks already queued still run,
            // but new post or apply calls are rejected.
            cameraView.release();
            cameraThread.shutdown();
        }

        public void setPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }

        public int getPreviewWidth() {
            return previewWidth;
        }

        public int getPreviewHeight() {
            return previewHeight;
        }

        public void setCameraInfo(boolean frontCamera, int orientation) {
            liveMakeupCtrl.setCameraInfo(frontCamera, orientation);
        }

        /** The camera delivers frames from now on. */
        public void onCameraReady() {
            ready = true;
            liveMakeupCtrl.setCapturing(true);
        }

        public boolean isReady() {
            return ready;
        }

        public boolean isResumed() {
            return resumed;
        }
    }
}
