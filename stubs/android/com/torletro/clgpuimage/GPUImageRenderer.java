package com.torletro.clgpuimage;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * STAND-IN for the GPU image renderer behind a camera view (no OpenGL here): runs its filter on
 * each frame handed to it as ARGB pixels and keeps the last rendered frame.
 */
public class GPUImageRenderer {

    /** Makes the renderers of camera views. */
    public interface Factory {
        GPUImageRenderer create();
    }

    private static volatile Factory defaultFactory = new Factory() {
        @Override
        public GPUImageRenderer create() {
            return new GPUImageRenderer();
        }
    };

    private RenderFilter filter = new BaseGlFilter();
    @Nullable
    private int[] lastFrame;
    private int lastWidth;
    private int lastHeight;

    public GPUImageRenderer() {
    }

    public static void setDefaultFactory(Factory factory) {
        if (factory != null) {
            defaultFactory = factory;
        }
    }

    public static GPUImageRenderer create() {
        return defaultFactory.create();
    }

    public synchronized void setFilter(RenderFilter filter) {
        if (this.filter != null && this.filter != filter) {
            this.filter.destroy();
        }
        this.filter = filter == null ? new BaseGlFilter() : filter;
        if (lastFrame != null) {
            this.filter.onOutputSizeChanged(lastWidth, lastHeight);
        }
    }

    public synchronized RenderFilter getFilter() {
        return filter;
    }

    /** Runs the filter on a frame (in place) and keeps the result. */
    public synchronized void renderFrame(int[] argb, int width, int height) {
        filter.draw(argb, width, height);
        lastFrame = argb;
        lastWidth = width;
        lastHeight = height;
    }

    /** The last rendered frame as a bitmap, or null before the first frame. */
    @Nullable
    public synchronized Bitmap getRenderedBitmap() {
        if (lastFrame == null) {
            return null;
        }
        return Bitmap.createBitmap(lastFrame, lastWidth, lastHeight, Bitmap.Config.ARGB_8888);
    }

    public synchronized void release() {
        filter.destroy();
        lastFrame = null;
    }
}
