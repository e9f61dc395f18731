package com.renvivel.mcsdk;

import com.torletro.clgpuimage.FilterGroup;

/**
 * STAND-IN for the GPU filter group of a makeup camera (no OpenGL here): the camera's filters run
 * in the order added; the group keeps the camera engine it belongs to.
 */
final class MakeupFilterGroup extends FilterGroup {
    private final MakeupCamInternal engine;

    MakeupFilterGroup(MakeupCamInternal engine) {
        this.engine = engine;
    }

    MakeupCamInternal getEngine() {
        return engine;
    }
}
