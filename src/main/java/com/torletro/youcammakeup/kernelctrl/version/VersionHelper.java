package com.torletro.youcammakeup.kernelctrl.version;

import com.torletro.youcammakeup.kernelctrl.settings.SettingsStore;
import com.torletro.youcammakeup.utility.SettingHelper;

/**
 * Records which makeup data version, in which language, the stored SKU data was synced with.
 */
public final class VersionHelper {

    private static final String KEY_MAKEUP_VERSION = "MAKEUP_VERSION";
    private static final String KEY_LOCALE_CODE = "LOCALE_CODE";

    private static final SettingsStore store = new SettingsStore("VersionHelper");

    private VersionHelper() {
    }

    /**
     * Stores the version together with the current locale code.
     */
    public static void setMakeupVersion(float makeupVersion) {
        store.putFloat(KEY_MAKEUP_VERSION, makeupVersion);
        store.putString(KEY_LOCALE_CODE, SettingHelper.getLocaleCode());
    }

    /**
     * @return the locale code of the last recorded sync, or null when nothing was synced yet
     */
    public static String getSyncedLocaleCode() {
        return store.getString(KEY_LOCALE_CODE, null);
    }
}
