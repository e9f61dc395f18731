package com.torletro.youcammakeup.kernelctrl.a;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * Makes the live makeup controller a camera session renders its frames with.
 */
public final class LiveFilterFactory {

    private LiveFilterFactory() {
    }

    public static LiveMakeupCtrl createLiveFilter() {
        return new LiveMakeupCtrl();
    }
}
