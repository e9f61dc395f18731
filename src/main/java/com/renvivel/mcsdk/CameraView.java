package com.renvivel.mcsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.RenderFilter;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The view the camera preview with makeup is shown in. The app puts it in its layout and hands it
 * to {@link MakeupCam#create(CameraView)}; the SDK sets its filter and renders each camera frame
 * into it.
 */
@Keep
@KeepPublicClassMembers
public class CameraView extends SurfaceView {

    private final GPUImageRenderer renderer = GPUImageRenderer.create();

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The filter chain every frame runs through before it is shown. */
    public void setFilter(RenderFilter filter) {
        renderer.setFilter(filter);
    }

    public GPUImageRenderer getGPUImage() {
        return renderer;
    }

    /** The last frame shown, or null before the first one. */
    @Nullable
    public Bitmap getPreviewBitmap() {
        return renderer.getRenderedBitmap();
    }

    /**
     * Runs a rendered frame through the filter and draws it on the surface, scaled to the view.
     */
    public void onFrameRendered(int[] argb, int width, int height) {
        renderer.renderFrame(argb, width, height);
        SurfaceHolder holder = getHolder();
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            Bitmap frame = renderer.getRenderedBitmap();
            if (frame != null) {
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
        renderer.release();
    }
}
