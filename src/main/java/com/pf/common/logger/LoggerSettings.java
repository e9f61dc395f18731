/*
 * Holds global logging switches: logcat settings sit in volatile fields read without a lock, and
 * the file logger settings and its lazily opened writer are guarded by fileLock. writeToFile opens
 * sdk_log.txt in append mode on first use after a folder is set. Changing or disabling the folder,
 * or a write error, closes the writer, so the next line reopens the file. Lines may stay buffered
 * until flush or close.
 */
package com.pf.common.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where com.pf.common.utility.Log writes: logcat (on by default, from VERBOSE) and an optional
 * log file in a folder the host names. Priorities are android.util.Log's constants.
 */
public final class LoggerSettings {

    private static final String FILE_NAME = "sdk_log.txt";

    private static volatile boolean logcatEnabled = true;
    private static volatile int logcatPriority = Log.VERBOSE;

    private static final Object fileLock = new Object();
    private static File fileFolder;
    private static int filePriority = Log.VERBOSE;
    private static Writer fileWriter;

    private LoggerSettings() {
    }

    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    public static void setLogcatPriority(int lowestPriority) {
        logcatPriority = lowestPriority;
    }

    public static boolean isLogcatEnabled(int priority) {
        // With WARN as the lowest priority, DEBUG is dropped and ERROR passes.
        return logcatEnabled && priority >= logcatPriority;
    }

    /**
     * Turns the file logger on; lines go to sdk_log.txt in the folder, which is made if missing.
     */
    public static void setFileLoggerFolder(File folder) {
        synchronized (fileLock) {
            // Closing the old writer makes the next writeToFile open the file in the new folder.
            closeWriter();
            fileFolder = folder;
        }
    }

    public static void setFileLoggerPriority(int lowestPriority) {
        synchronized (fileLock) {
            filePriority = lowestPriority;
        }
    }

    public static void disableFileLogger() {
        synchronized (fileLock) {
            closeWriter();
            fileFolder = null;
        }
    }

    /**
     * Writes buffered file log lines out.
     */
    public static void flush() {
        synchronized (fileLock) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                } catch (IOException e) {
                    Log.w("LoggerSettings", "flush failed", e);
                }
            }
        }
    }

    /**
     * Appends one line to the log file when the file logger is on and the priority is high enough.
     */
    public static void writeToFile(int priority, String tag, String message, Throwable throwable) {
        synchronized (fileLock) {
            if (fileFolder == null || priority < filePriority) {
                return;
            }
            try {
                if (fileWriter == null) {
                    // If the folder is missing and cannot be made, the line is dropped and
                    // fileWriter stays null, so the next call tries again.
                    if (!fileFolder.exists() && !fileFolder.mkdirs()) {
                        return;
                    }
                    fileWriter = new FileWriter(new File(fileFolder, FILE_NAME), true);
                }
                String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // Each line is the time, a space, the priority letter, '/', the tag, ': ' and the
                // message, so a WARN from tag Net reads "<time> W/Net: timeout".
                fileWriter.write(time + " " + priorityLetter(priority) + "/" + tag + ": " + message + "\n");
                if (throwable != null) {
                    StringWriter trace = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(trace));
                    fileWriter.write(trace.toString());
                }
            } catch (IOException e) {
                // A failed write closes and drops the writer, so the next line reopens the file
                // instead of reusing the broken stream.
                closeWriter();
            }
        }
    }

    private static char priorityLetter(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                // ASSERT and any unknown priority are written as 'A'.
                return 'A';
        }
    }

    private static void closeWriter() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignore) {
            }
            // Cleared even when close fails, so a later write opens a fresh writer.
            fileWriter = null;
        }
    }
}
