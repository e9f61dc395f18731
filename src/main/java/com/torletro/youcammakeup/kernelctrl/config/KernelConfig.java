package com.torletro.youcammakeup.kernelctrl.config;

import com.torletro.youcammakeup.kernelctrl.settings.SettingsStore;

/**
 * Kernel state kept across launches: the version of the built-in database copied from the
 * assets.
 */
public final class KernelConfig {

    private static final String KEY_BUILT_IN_DATABASE_VERSION = "BUILT_IN_DATABASE_VERSION";

    private static final SettingsStore store = new SettingsStore("KernelConfig");

    private KernelConfig() {
    }

    public static void setBuiltInDatabaseVersion(int version) {
        store.putInt(KEY_BUILT_IN_DATABASE_VERSION, version);
    }

    /**
     * @return the stored version, 0 when none was copied yet
     */
    public static int getBuiltInDatabaseVersion() {
        return store.getInt(KEY_BUILT_IN_DATABASE_VERSION, 0);
    }
}
