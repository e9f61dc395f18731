/*
 * Declares what a tracked network request needs: session and record identifiers, header attachment
 * and client details. NO_OP is a shared implementation whose getters return empty strings and
 * whose attachHeaders does nothing.
 */
package com.torletro.uma.internal;

import java.net.URLConnection;

public interface UmaTracker {
    /**
     * Interface fields are implicitly public, static and final, so this one instance is shared by
     * every user.
     */
    final static UmaTracker NO_OP = new NoOpTracker();

    String getSessionId();
    String getRecordKey(final long uniqueId);
    void attachHeaders(String secret, URLConnection httpCon);
    String getUserAgent();
    String getCountryCode();
    String getAppVersion();

    class NoOpTracker implements UmaTracker {
        @Override public String getSessionId() { return ""; }
        @Override public String getRecordKey(final long uniqueId) { return ""; }
        @Override public void attachHeaders(String secret, URLConnection httpCon) {}
        @Override public String getUserAgent() { return ""; }
        @Override public String getCountryCode() { return ""; }
        @Override public String getAppVersion() { return ""; }
    }
}
