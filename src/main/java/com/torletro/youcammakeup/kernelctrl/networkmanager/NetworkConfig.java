package com.torletro.youcammakeup.kernelctrl.networkmanager;

import android.text.TextUtils;

import com.torletro.youcammakeup.SdkConfigLoader;
import com.torletro.youcammakeup.utility.SettingHelper;

import java.util.Locale;

/**
 * Values the requests send: the configured API key and the language.
 */
public final class NetworkConfig {

    /**
     * The API key of the SDK config ("" when none is configured).
     */
    public static final String apiKey = SdkConfigLoader.config != null && SdkConfigLoader.config.apiKey != null
            ? SdkConfigLoader.config.apiKey : "";

    private NetworkConfig() {
    }

    /**
     * The locale set on the SDK, e.g. "en_US"; the device locale when none was set.
     */
    public static String getLanguage() {
        String locale = SettingHelper.getLocaleCode();
        return TextUtils.isEmpty(locale) ? Locale.getDefault().toString() : locale;
    }

    /**
     * The current server domain with a trailing slash, for server-relative paths.
     */
    public static String getBaseUrl() {
        return NetworkManager.getDomain() + "/";
    }
}
