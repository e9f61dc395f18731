package com.torletro.youcammakeup.kernelctrl.settings;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.c.SdkPreferences;

/**
 * What the SDK init response set up: the api key the server accepted with its expiry, the server
 * domains, and the face features the server enables. Kept across launches.
 */
public final class SdkSettings {

    private static final SdkSettings INSTANCE = new SdkSettings();

    private static final String KEY_API_KEY = "API_KEY";
    private static final String KEY_API_KEY_EXPIRY = "API_KEY_EXPIRED_DATE";
    private static final String KEY_HTTP_DOMAIN = "HTTP_DOMAIN";
    private static final String KEY_HTTPS_DOMAIN = "HTTPS_DOMAIN";
    private static final String KEY_FALLBACK_DOMAIN = "FALLBACK_DOMAIN";
    private static final String KEY_PREFER_HTTPS = "PREFER_HTTPS";
    private static final String KEY_SHARPEN_FACE = "SHARPEN_FACE_ENABLED";
    private static final String KEY_ENLARGE_EYE = "ENLARGE_EYE_ENABLED";

    private final SettingsStore store = new SettingsStore("SdkSettings");

    private SdkSettings() {
    }

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    /**
     * @param apiKey the key the server accepted, "" for none
     * @param expiredDate when the key expires in epoch milliseconds, -1 for never
     */
    public void setApiKey(String apiKey, long expiredDate) {
        store.putString(KEY_API_KEY, apiKey);
        store.putLong(KEY_API_KEY_EXPIRY, expiredDate);
        SdkPreferences.getInstance().updateAuthorizationState();
    }

    public String getApiKey() {
        return store.getString(KEY_API_KEY, "");
    }

    /**
     * @return epoch milliseconds, -1 for never
     */
    public long getApiKeyExpiredDate() {
        return store.getLong(KEY_API_KEY_EXPIRY, -1);
    }

    public void setHttpDomain(String domain) {
        store.putString(KEY_HTTP_DOMAIN, domain);
    }

    public String getHttpDomain() {
        return store.getString(KEY_HTTP_DOMAIN, "");
    }

    public void setHttpsDomain(String domain) {
        store.putString(KEY_HTTPS_DOMAIN, domain);
    }

    public String getHttpsDomain() {
        return store.getString(KEY_HTTPS_DOMAIN, "");
    }

    public void setFallbackDomain(String domain) {
        store.putString(KEY_FALLBACK_DOMAIN, domain);
    }

    public void setPreferHttps(boolean preferHttps) {
        store.putBoolean(KEY_PREFER_HTTPS, preferHttps);
    }

    public void setSharpenFaceEnabled(boolean enabled) {
        store.putBoolean(KEY_SHARPEN_FACE, enabled);
    }

    public boolean isSharpenFaceEnabled() {
        return store.getBoolean(KEY_SHARPEN_FACE, false);
    }

    public void setEnlargeEyeEnabled(boolean enabled) {
        store.putBoolean(KEY_ENLARGE_EYE, enabled);
    }

    public boolean isEnlargeEyeEnabled() {
        return store.getBoolean(KEY_ENLARGE_EYE, false);
    }

    /**
     * When the test config says so, requests ask servers and proxies not to answer from their
     * caches.
     */
    public boolean isCacheDisabled() {
        return TestConfigHelper.getInstance().isCacheDisabled();
    }
}
