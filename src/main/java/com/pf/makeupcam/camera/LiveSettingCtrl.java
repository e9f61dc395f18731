package com.pf.makeupcam.camera;

/**
 * Live camera settings that outlive one camera session: the template data cached for the camera
 * and the applied effect state.
 */
public final class LiveSettingCtrl {

    private static final LiveSettingCtrl INSTANCE = new LiveSettingCtrl();

    private LiveSettingCtrl() {
    }

    public static LiveSettingCtrl getInstance() {
        return INSTANCE;
    }

    /** Forgets the cached patterns and masks and every applied effect. */
    public void clearTemplateSetting() {
        MakeupCamCache.getInstance().clear();
        CameraManager.getInstance().clearAll();
    }
}
