package com.torletro.youcammakeup.kernelctrl;

import android.os.Environment;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import java.io.File;

/**
 * Switches for testing, read once from the JSON file renvivel/mcsdk/test_config.json on external
 * storage, e.g. {"instantReport": true, "testUpgradeFailed": false}. Without the file every switch
 * is off. Keys: instantReport, testUpgradeFailed, disableCache.
 */
public final class TestConfigHelper {

    private static final String CONFIG_PATH = "renvivel/mcsdk/test_config.json";

    private static final class Holder {
        static final TestConfigHelper INSTANCE = new TestConfigHelper(
                new File(Environment.getExternalStorageDirectory(), CONFIG_PATH));
    }

    private final boolean enabled;
    private final boolean instantReport;
    private final boolean testUpgradeFailed;
    private final boolean cacheDisabled;

    TestConfigHelper(File file) {
        JSONObject json = read(file);
        enabled = json != null;
        instantReport = json != null && json.optBoolean("instantReport", false);
        testUpgradeFailed = json != null && json.optBoolean("testUpgradeFailed", false);
        cacheDisabled = json != null && json.optBoolean("disableCache", false);
    }

    public static TestConfigHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static JSONObject read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(Files.asCharSource(file, Charsets.UTF_8).read());
        } catch (Exception e) {
            Log.w("TestConfigHelper", "Can't read " + file, e);
            return null;
        }
    }

    /**
     * True when a test config file was read.
     */
    public boolean isTestConfigEnabled() {
        return enabled;
    }

    /**
     * Analytics events are sent at once instead of batched.
     */
    public boolean isInstantReportEnabled() {
        return instantReport;
    }

    /**
     * The database upgrade is made to fail, to test the recovery.
     */
    public boolean isTestUpgradeFailed() {
        return testUpgradeFailed;
    }

    /**
     * Requests are sent with "Cache-Control: no-cache".
     */
    public boolean isCacheDisabled() {
        return cacheDisabled;
    }
}
