package com.torletro.youcammakeup.kernelctrl.renderer;

import com.torletro.clgpuimage.GPUImageRenderer;

/**
 * The renderer camera views use by default.
 */
public final class RendererDefaults {

    /** Makes a plain GPU image renderer. */
    public static final GPUImageRenderer.Factory FACTORY = new GPUImageRenderer.Factory() {
        @Override
        public GPUImageRenderer create() {
            return new GPUImageRenderer();
        }
    };

    private RendererDefaults() {
    }
}
