package com.torletro.clgpuimage;

/**
 * STAND-IN for the GPU renderer's filter base class (no OpenGL here). A filter has an output size
 * and processes frames handed to it as ARGB pixel arrays instead of GL textures.
 */
public abstract class RenderFilter {
    private int outputWidth;
    private int outputHeight;
    private boolean initialized;

    public final void init() {
        if (!initialized) {
            onInit();
            initialized = true;
            onInitialized();
        }
    }

    public final void destroy() {
        if (initialized) {
            initialized = false;
            onDestroy();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /** Processes one frame in place. */
    public void draw(int[] argb, int width, int height) {
        init();
        if (width != outputWidth || height != outputHeight) {
            onOutputSizeChanged(width, height);
        }
        onDraw();
        process(argb, width, height);
        onDrawEnd();
    }

    /** What the filter does to the pixels; nothing by default. */
    protected void process(int[] argb, int width, int height) {
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    protected void onDraw() {
    }

    protected void onDrawEnd() {
    }

    public void onDestroy() {
    }
}
