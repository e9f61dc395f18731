package com.renvivel.mcsdk;

import com.torletro.clgpuimage.BaseGlFilter;

/**
 * STAND-IN for the rear-camera GPU makeup filter (no OpenGL here): a pass-through filter that the
 * camera's filter group runs; the makeup itself is rendered by the live makeup controller.
 */
final class LiveFilter {
    private final MakeupCamInternal engine;
    private final BaseGlFilter filter = new BaseGlFilter();

    LiveFilter(MakeupCamInternal engine) {
        this.engine = engine;
    }

    BaseGlFilter getFilter() {
        return filter;
    }

    MakeupCamInternal getEngine() {
        return engine;
    }
}
