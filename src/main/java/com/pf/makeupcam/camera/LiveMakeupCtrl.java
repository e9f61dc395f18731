/*
 * Runs live makeup on camera frames. processFrame detects faces in each NV21 frame and publishes
 * the face rectangles, frame size and a copy of the frame together under lock. When a
 * FrameListener is set, it also converts the frame to ARGB, renders the CameraManager's applied
 * configurations on each face and hands the pixels on. takePicture captures from a given frame or
 * that stored copy: it rotates the pixels upright, mirrors them for the front camera when asked
 * and renders the effects again. It returns a picture, a quarter-size thumbnail and optionally the
 * picture without effects. The capturing flag lets a final capture pause frame processing until
 * setCapturing resumes it.
 */
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.makeupcam.frame.buffer.Nv21Frames;
import com.torletro.clgpuimage.BaseGlFilter;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceRectVector;
import com.torletro.youcammakeup.jniproxy.UIVenus;

import java.util.Arrays;
import java.util.List;

/**
 * Live makeup on camera frames: finds the faces of each NV21 frame, renders the applied effects
 * onto it for the preview, and captures pictures from the last frame (or a given one).
 */
public final class LiveMakeupCtrl {

    /** Guards the face fields below, which always describe the same processed frame. */
    public final Object lock = new Object();
    /**
     * Written together with faceRects, the frame size and the rotation, so a reader holding lock
     * sees values from one frame.
     */
    public int faceCount;
    /**
     * Starts as an empty array, so readers see no faces instead of null before the first frame.
     */
    public Rect[] faceRects = new Rect[0];
    public int frameWidth;
    public int frameHeight;
    public int frameRotation;
    /**
     * Set through setDisplayRotation under lock; processFrame does not change it.
     */
    public int displayRotation;

    private final SkinSmoother skinSmoother = new SkinSmoother();
    private final CameraManager cameraManager;
    @Nullable
    private FrameListener frameListener;
    /**
     * A copy of the last processed frame, read by takePicture when no frame is given; guarded by
     * lock.
     */
    @Nullable
    private FrameData lastFrame;
    private boolean frontCamera = true;
    private int cameraOrientation;
    /**
     * Volatile so a value written by takePicture or setCapturing on one thread is seen by
     * processFrame on another; starts true so frames are processed from the start.
     */
    private volatile boolean capturing = true;

    public LiveMakeupCtrl() {
        this(CameraManager.getInstance());
    }

    /**
     * Lets a CameraManager other than the shared instance be passed in.
     */
    LiveMakeupCtrl(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** One camera frame: NV21 bytes, size, orientation, timestamp (-1 = none) and recording target. */
    public static final class FrameData {
        public byte[] data;
        public int width;
        public int height;
        @Nullable
        public Object recordingTarget;
        public long timestamp = -1L;
        public int orientation;

        public FrameData() {
        }

        FrameData copy() {
            FrameData copy = new FrameData();
            // The byte array is copied, so later reuse of the source buffer does not change the
            // copy; the recording target is shared.
            copy.data = data == null ? null : Arrays.copyOf(data, data.length);
            copy.width = width;
            copy.height = height;
            copy.recordingTarget = recordingTarget;
            copy.timestamp = timestamp;
            copy.orientation = orientation;
            return copy;
        }

        @Override
        public String toString() {
            return "FrameData{" + width + "x" + height + ", orientation=" + orientation + ", timestamp=" + timestamp + '}';
        }
    }

    /** A captured picture: the thumbnail, the picture with effects and, when asked for, the one without. */
    public static final class CaptureResult {
        private final Bitmap thumbnail;
        private final Bitmap picture;
        @Nullable
        private final Bitmap original;

        CaptureResult(Bitmap thumbnail, Bitmap picture, @Nullable Bitmap original) {
            this.thumbnail = thumbnail;
            this.picture = picture;
            this.original = original;
        }

        public Bitmap getThumbnail() { return thumbnail; }
        public Bitmap getPicture() { return picture; }
        @Nullable
        public Bitmap getOriginal() { return original; }
    }

    /** Receives a capture. */
    public interface CaptureCallback {
        void onCaptured(@NonNull CaptureResult result);

        void onFailure(@NonNull Throwable throwable);
    }

    /** Receives each rendered preview frame as ARGB pixels. */
    public interface FrameListener {
        void onFrameRendered(int[] argb, int width, int height);
    }

    /** The skin smoothing step of the live filter chain. */
    public static final class SkinSmoother extends BaseGlFilter {
        private volatile boolean enabled;
        private volatile float strength;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** Strength 0..1. */
        public void setStrength(float strength) {
            // Out-of-range values are stored as 0 or 1.
            this.strength = Math.max(0F, Math.min(1F, strength));
        }

        public float getStrength() {
            return strength;
        }
    }

    void setFrameListener(@Nullable FrameListener listener) {
        frameListener = listener;
    }

    public SkinSmoother getSkinSmoother() {
        return skinSmoother;
    }

    public void setSkinSmoothStrength(int strength) {
        // Takes a percentage: 55 becomes 0.55, and 150 becomes 1.5, which is clamped to 1.
        skinSmoother.setStrength(strength / 100F);
    }

    public void setSkinSmoothEnabled(boolean enabled) {
        skinSmoother.setEnabled(enabled);
    }

    /** The skin smooth strength 0..100; 0 while smoothing is off. */
    public int getSkinSmoothStrength() {
        // Rounds back to an int: a stored 0.55 gives 55.
        return skinSmoother.isEnabled() ? Math.round(skinSmoother.getStrength() * 100F) : 0;
    }

    void setCameraInfo(boolean frontCamera, int orientation) {
        this.frontCamera = frontCamera;
        this.cameraOrientation = orientation;
    }

    /** The rotation of the camera sensor in degrees. */
    public int getCameraRotation() {
        return cameraOrientation;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    void setDisplayRotation(int rotation) {
        synchronized (lock) {
            displayRotation = rotation;
        }
    }

    void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    /**
     * Finds the faces of the frame, keeps it for capture and renders the preview with the applied
     * effects.
     */
    public void processFrame(@NonNull FrameData frame) {
        // With capturing off or no data the frame is dropped: no faces are detected and lastFrame
        // keeps the previous frame.
        if (!capturing || frame.data == null) {
            return;
        }
        FaceRectVector rects = new FaceRectVector();
        try {
            // Only the first count rectangles of rects are read.
            int count = UIVenus.detectFaces(frame.width, frame.height, rects);
            Rect[] found = new Rect[count];
            for (int i = 0; i < count; i++) {
                FaceRect rect = rects.get(i);
                found[i] = new Rect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
            }
            // All face fields and lastFrame change in one block, so takePicture and readers of the
            // fields never see a mix of two frames.
            synchronized (lock) {
                faceCount = count;
                faceRects = found;
                frameWidth = frame.width;
                frameHeight = frame.height;
                frameRotation = frame.orientation;
                lastFrame = frame.copy();
            }
            // Read once into a local so the null check and the call use the same listener.
            FrameListener listener = frameListener;
            if (listener != null) {
                // The preview pixels keep the frame's own orientation; only takePicture rotates
                // them.
                int[] argb = Nv21Frames.toArgb(frame.data, frame.width, frame.height);
                renderFaces(argb, frame.width, frame.height, rects, count);
                listener.onFrameRendered(argb, frame.width, frame.height);
            }
        } finally {
            // Runs even when detection or rendering throws, so delete on the vector is never
            // skipped.
            rects.delete();
        }
    }

    /** Renders the applied effects (and skin smoothing when on) onto each face of the pixels. */
    private void renderEffects(int[] argb, int width, int height) {
        FaceRectVector rects = new FaceRectVector();
        try {
            // Faces are detected again here because the pixels may have been rotated and mirrored
            // since processFrame.
            renderFaces(argb, width, height, rects, UIVenus.detectFaces(width, height, rects));
        } finally {
            rects.delete();
        }
    }

    private void renderFaces(int[] argb, int width, int height, FaceRectVector rects, int count) {
        // The configurations and global intensity are read once and used for every face of the
        // frame.
        List<ApplyEffectCtrl.Configuration> applied = cameraManager.getAppliedConfigurations();
        int globalIntensity = cameraManager.getGlobalIntensity();
        for (int i = 0; i < count; i++) {
            FaceRect face = rects.get(i);
            EffectRenderer.render(argb, width, height, face, applied, globalIntensity);
            if (skinSmoother.isEnabled()) {
                // Passes the strength on the 0..100 scale of getSkinSmoothStrength.
                UIVenus.smoothSkin(argb, width, height, face, getSkinSmoothStrength());
            }
        }
    }

    /**
     * Captures a picture of the given frame, or of the last processed frame when frame is null:
     * rotated upright by the frame orientation, mirrored when asked for, with the applied effects.
     */
    public void takePicture(boolean rearCamera, boolean flipForFrontCamera, boolean gpuPreDownload,
                            boolean continueCapture, boolean needOriginal, @Nullable FrameData frame,
                            @NonNull CaptureCallback callback) {
        FrameData source;
        synchronized (lock) {
            // Only the choice of frame is made under lock; a given frame is used as passed, not
            // copied.
            source = frame != null ? frame : lastFrame;
        }
        if (source == null || source.data == null) {
            // The failure goes to the callback instead of being thrown.
            callback.onFailure(new IllegalStateException("No camera frame to capture."));
            return;
        }
        try {
            int[] pixels = Nv21Frames.toArgb(source.data, source.width, source.height);
            // Brings any orientation into 0..359: -90 becomes ((-90 % 360) + 360) % 360 = 270.
            int rotation = ((source.orientation % 360) + 360) % 360;
            // For 90 and 270 the sides swap: a 1920x1080 frame at 90 degrees gives a 1080x1920
            // picture.
            int width = rotation % 180 == 0 ? source.width : source.height;
            int height = rotation % 180 == 0 ? source.height : source.width;
            pixels = rotate(pixels, source.width, source.height, rotation);
            if (!rearCamera && flipForFrontCamera) {
                // Uses the rotated width and height, since the pixels are already in their upright
                // layout.
                mirror(pixels, width, height);
            }
            // The pixels are cloned before renderEffects draws into them in place, so the original
            // bitmap has no effects.
            Bitmap original = needOriginal ? Bitmap.createBitmap(pixels.clone(), width, height, Bitmap.Config.ARGB_8888) : null;
            renderEffects(pixels, width, height);
            Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // Each side is a quarter, at least 1: 1080x1920 gives 270x480, and a width of 3 gives
            // 1.
            Bitmap thumbnail = Bitmap.createScaledBitmap(picture, Math.max(1, width / 4), Math.max(1, height / 4), true);
            // A final capture pauses frame processing until the preview resumes.
            capturing = continueCapture;
            callback.onCaptured(new CaptureResult(thumbnail, picture, original));
        } catch (RuntimeException | OutOfMemoryError e) {
            // An error thrown before capturing is set leaves it unchanged; the error is logged and
            // also passed to the callback.
            Log.error("LiveMakeupCtrl", "takePicture", e);
            callback.onFailure(e);
        }
    }

    /**
     * Returns the same array for 0 degrees and a new one otherwise; for 90 and 270 the output is
     * height pixels wide and width pixels tall.
     */
    private static int[] rotate(int[] pixels, int width, int height, int degrees) {
        if (degrees == 0) {
            return pixels;
        }
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                switch (degrees) {
                    case 90:
                        // Turns clockwise by 90: in a 4x2 input, the pixel at x 1, y 0 lands at
                        // index 1 * 2 + 1 = 3, which is row 1, column 1 of the 2-wide output.
                        out[x * height + (height - 1 - y)] = p;
                        break;
                    case 180:
                        out[(height - 1 - y) * width + (width - 1 - x)] = p;
                        break;
                    // Any other value, including 270, is treated as a 90 degree turn the other
                    // way.
                    default:
                        out[(width - 1 - x) * height + y] = p;
                        break;
                }
            }
        }
        return out;
    }

    private static void mirror(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Swaps each column x with column width - 1 - x in its row; with an odd width the
            // middle column stays in place.
            for (int x = 0; x < width / 2; x++) {
                int tmp = pixels[row + x];
                pixels[row + x] = pixels[row + width - 1 - x];
                pixels[row + width - 1 - x] = tmp;
            }
        }
    }
}
