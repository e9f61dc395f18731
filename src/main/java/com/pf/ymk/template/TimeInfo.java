/*
 * Keeps a millisecond timestamp and formats it as UTC text. The no-argument constructor and now()
 * take the current time.
 */
package com.pf.ymk.template;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time, written as ISO-8601 UTC text.
 */
public class TimeInfo {
    private final long millis;

    public TimeInfo() {
        this(System.currentTimeMillis());
    }

    public TimeInfo(long millis) {
        this.millis = millis;
    }

    public static TimeInfo now() {
        return new TimeInfo();
    }

    public long getMillis() {
        return millis;
    }

    @Override
    public String toString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // UTC must be set so that the literal 'Z' in the pattern is true.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
