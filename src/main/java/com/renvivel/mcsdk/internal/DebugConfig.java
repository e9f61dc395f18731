package com.renvivel.mcsdk.internal;

import android.os.Environment;

import com.google.common.io.Files;
import com.pf.common.logger.LoggerSettings;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Debug settings for a development device, read at SDK init from the optional plain JSON file
 * <code>renvivel/mcsdk/debug.json</code> on external storage, next to the external config:
 * <pre>{"logcat": true, "file": true, "http": true}</pre>
 * <code>logcat</code> turns logcat output on at the lowest priority, <code>file</code> writes the
 * log to <code>renvivel/mcsdk/log/</code>, <code>http</code> logs the HTTP traffic. While a flag is
 * on, the matching MakeupLib logger calls are ignored. Without the file every flag is off.
 */
public final class DebugConfig {

    private static final String TAG = "DebugConfig";
    private static final String DEBUG_CONFIG_PATH = "renvivel/mcsdk/debug.json";
    private static final String LOG_FOLDER_PATH = "renvivel/mcsdk/log";

    public static final class Flags {
        public volatile boolean logcat;
        public volatile boolean file;

        Flags() {
        }
    }

    public static final Flags flags = new Flags();

    private DebugConfig() {
    }

    /**
     * Reads the debug file, if there is one, and applies its flags. A file that can't be read or
     * parsed throws, leaving every flag as it was.
     */
    public static void init() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, DEBUG_CONFIG_PATH);
        if (!file.isFile()) {
            return;
        }

        JSONObject json = new JSONObject(Files.asCharSource(file, StandardCharsets.UTF_8).read());
        boolean logcat = json.optBoolean("logcat", false);
        boolean fileLog = json.optBoolean("file", false);
        boolean http = json.optBoolean("http", false);

        if (logcat) {
            LoggerSettings.setLogcatEnabled(true);
            LoggerSettings.setLogcatPriority(android.util.Log.VERBOSE);
        }
        if (fileLog) {
            LoggerSettings.setFileLoggerFolder(new File(root, LOG_FOLDER_PATH));
            LoggerSettings.setFileLoggerPriority(android.util.Log.VERBOSE);
        }
        flags.logcat = logcat;
        flags.file = fileLog;
        DebugFlags.Logging.http = http;
        Log.info(TAG, "debug config loaded. logcat=" + logcat + ", file=" + fileLog + ", http=" + http);
    }
}
