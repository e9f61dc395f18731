package com.torletro.youcammakeup.utility;

import android.text.TextUtils;

import com.pf.common.utility.RequestParams;
import com.torletro.youcammakeup.kernelctrl.c.QuickLaunchSettings;
import com.torletro.youcammakeup.kernelctrl.settings.SettingsStore;
import com.torletro.youcammakeup.kernelctrl.version.VersionHelper;

import java.util.Locale;

/**
 * The locale and country the host set for the SDK's content, kept across launches.
 */
public final class SettingHelper {

    private static final String KEY_LOCALE_CODE = "LOCALE_CODE";
    private static final String KEY_COUNTRY_CODE = "COUNTRY_CODE";
    private static final String KEY_FORCE_RESET_LOOKS = "FORCE_RESET_LOOKS";

    private static final SettingsStore store = new SettingsStore("SettingHelper");

    private SettingHelper() {
    }

    /**
     * @param localeCode e.g. "zh_TW"; a change makes the next look check reset the looks
     */
    public static void setLocaleCode(String localeCode) {
        if (!localeCode.equals(getLocaleCode())) {
            store.putBoolean(KEY_FORCE_RESET_LOOKS, true);
        }
        store.putString(KEY_LOCALE_CODE, localeCode);
    }

    /**
     * @return the set locale code, else the device's, e.g. "en_US"
     */
    public static String getLocaleCode() {
        String localeCode = store.getString(KEY_LOCALE_CODE, null);
        if (!TextUtils.isEmpty(localeCode)) {
            return localeCode;
        }
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * @param countryCode e.g. "TW"; a change makes the next look check reset the looks
     */
    public static void setCountryCode(String countryCode) {
        if (!countryCode.equals(getCountryCode())) {
            store.putBoolean(KEY_FORCE_RESET_LOOKS, true);
        }
        store.putString(KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * @return the set country code, else the device's (QuickLaunchSettings)
     */
    public static String getCountryCode() {
        String countryCode = store.getString(KEY_COUNTRY_CODE, null);
        return !TextUtils.isEmpty(countryCode) ? countryCode : QuickLaunchSettings.getCountryCode();
    }

    /**
     * True when the stored SKU data was synced in another locale than the current one.
     */
    public static boolean isLanguageChanged() {
        String synced = VersionHelper.getSyncedLocaleCode();
        return synced != null && !synced.equals(getLocaleCode());
    }

    /**
     * True once after the locale or country code changed; asking clears it.
     */
    public static synchronized boolean isForceResetLooks() {
        boolean reset = store.getBoolean(KEY_FORCE_RESET_LOOKS, false);
        if (reset) {
            store.putBoolean(KEY_FORCE_RESET_LOOKS, false);
        }
        return reset;
    }

    /**
     * Adds the country code as the named parameter, e.g. country=TW.
     */
    public static void appendSetting(RequestParams params, String name) {
        params.add(name, getCountryCode());
    }
}
