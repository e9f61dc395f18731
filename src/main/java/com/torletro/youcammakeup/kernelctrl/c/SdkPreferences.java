package com.torletro.youcammakeup.kernelctrl.c;

import android.text.TextUtils;

import com.renvivel.mcsdk.EffectConfig;
import com.torletro.youcammakeup.AppConfig;
import com.torletro.youcammakeup.kernelctrl.settings.SdkSettings;
import com.torletro.youcammakeup.kernelctrl.settings.SettingsStore;

/**
 * The SDK's own preferences: cache size, preview mode and whether the configured api key still
 * needs the server's authorization. Kept across launches.
 */
public final class SdkPreferences {

    private static final SdkPreferences INSTANCE = new SdkPreferences();

    private static final String KEY_MAX_CACHE_SIZE_MB = "MAX_CACHE_SIZE_IN_MB";
    private static final String KEY_PREVIEW_MODE = "PREVIEW_MODE";
    private static final int DEFAULT_MAX_CACHE_SIZE_MB = 500;

    private final SettingsStore store = new SettingsStore("SdkPreferences");
    private volatile boolean authorizationRequired = true;

    private SdkPreferences() {
    }

    public static SdkPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Bit of getEffectOption: the server enabled face sharpening.
     */
    public static final int EFFECT_OPTION_SHARPEN_FACE = 1;
    /**
     * Bit of getEffectOption: the server enabled eye enlarging.
     */
    public static final int EFFECT_OPTION_ENLARGE_EYE = 1 << 1;

    /**
     * The face features the server enabled for this key, as EFFECT_OPTION_* bits.
     */
    public int getEffectOption() {
        SdkSettings settings = SdkSettings.getInstance();
        int option = 0;
        if (settings.isSharpenFaceEnabled()) {
            option |= EFFECT_OPTION_SHARPEN_FACE;
        }
        if (settings.isEnlargeEyeEnabled()) {
            option |= EFFECT_OPTION_ENLARGE_EYE;
        }
        return option;
    }

    /**
     * The effect settings used when a call gives none.
     */
    public EffectConfig getEffectConfig() {
        return EffectConfig.DEFAULT;
    }

    /**
     * Authorization is needed unless the server accepted the configured api key (the key the
     * init response returned equals it) and that acceptance has not expired.
     */
    public void updateAuthorizationState() {
        SdkSettings settings = SdkSettings.getInstance();
        String acceptedKey = settings.getApiKey();
        long expiredDate = settings.getApiKeyExpiredDate();
        boolean accepted = !TextUtils.isEmpty(acceptedKey)
                && acceptedKey.equals(AppConfig.Values.apiKey)
                && (expiredDate < 0 || System.currentTimeMillis() < expiredDate);
        authorizationRequired = !accepted;
    }

    /**
     * As worked out by the last updateAuthorizationState; SdkSettings.setApiKey updates it too.
     */
    public boolean isAuthorizationRequired() {
        return authorizationRequired;
    }

    public void setMaxCacheSizeInMb(int maxCacheSizeInMb) {
        store.putInt(KEY_MAX_CACHE_SIZE_MB, maxCacheSizeInMb);
    }

    /**
     * @return the set size, 500 MB by default
     */
    public int getMaxCacheSizeInMb() {
        return store.getInt(KEY_MAX_CACHE_SIZE_MB, DEFAULT_MAX_CACHE_SIZE_MB);
    }

    public void setPreviewMode(boolean previewMode) {
        store.putBoolean(KEY_PREVIEW_MODE, previewMode);
    }

    public boolean isPreviewMode() {
        return store.getBoolean(KEY_PREVIEW_MODE, false);
    }
}
