/*
 * Every public method only picks a priority and passes its arguments to the private log method.
 * log prints to logcat only when LoggerSettings enables that priority, and it hands the line to
 * LoggerSettings.writeToFile on every call. Forms without a throwable pass null, so both paths are
 * shared. Adding a level means adding its pair of names here and mapping them to an
 * android.util.Log priority.
 */
package com.pf.common.utility;

import com.pf.common.logger.LoggerSettings;

/**
 * The SDK's log. Each level has a short and a long name (d = debug, i = info, w = warn,
 * e = error, v = verbose); b is a debug-level breadcrumb, trace is verbose and c is an error
 * that was caught and handled. Lines go to logcat and the file logger as LoggerSettings says.
 */
public final class Log {

    /**
     * No instances; the class offers only static methods.
     */
    private Log() {
    }

    public static void v(String tag, String message) {
        log(android.util.Log.VERBOSE, tag, message, null);
    }

    public static void v(String tag, String message, Throwable throwable) {
        log(android.util.Log.VERBOSE, tag, message, throwable);
    }

    public static void verbose(String tag, String message) {
        log(android.util.Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        log(android.util.Log.VERBOSE, tag, message, throwable);
    }

    /**
     * Same priority as v and verbose, but there is no form with a throwable.
     */
    public static void trace(String tag, String message) {
        log(android.util.Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        log(android.util.Log.DEBUG, tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        log(android.util.Log.DEBUG, tag, message, throwable);
    }

    /**
     * Breadcrumbs use DEBUG priority, so in logcat and in the file they look the same as d lines.
     */
    public static void b(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message, null);
    }

    public static void b(String tag, String message, Throwable throwable) {
        log(android.util.Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        log(android.util.Log.INFO, tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        log(android.util.Log.INFO, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        log(android.util.Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        log(android.util.Log.INFO, tag, message, throwable);
    }

    public static void w(String tag, String message) {
        log(android.util.Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        log(android.util.Log.WARN, tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        log(android.util.Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        log(android.util.Log.WARN, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        log(android.util.Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(android.util.Log.ERROR, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        log(android.util.Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        log(android.util.Log.ERROR, tag, message, throwable);
    }

    /**
     * Only has a form with a throwable, and logs it at ERROR, as e does.
     */
    public static void c(String tag, String message, Throwable throwable) {
        log(android.util.Log.ERROR, tag, message, throwable);
    }

    private static void log(int priority, String tag, String message, Throwable throwable) {
        // String.valueOf turns a null message into the text null, so the concatenation and println
        // below always get a string.
        String text = String.valueOf(message);
        // The stack trace is built only when logcat output is on for this priority, so disabled
        // levels skip the cost of getStackTraceString.
        if (LoggerSettings.isLogcatEnabled(priority)) {
            if (throwable != null) {
                // Adds the trace on a new line after the message, so logcat shows both in one
                // entry.
                text = text + '\n' + android.util.Log.getStackTraceString(throwable);
            }
            // The tag also goes through String.valueOf, so a null tag is printed as null.
            android.util.Log.println(priority, String.valueOf(tag), text);
        }
        // The file logger gets the bare message and the throwable separately, not the logcat text
        // with the trace appended. It is called whether or not logcat is enabled; any filtering is
        // up to LoggerSettings.
        LoggerSettings.writeToFile(priority, String.valueOf(tag), String.valueOf(message), throwable);
    }
}
