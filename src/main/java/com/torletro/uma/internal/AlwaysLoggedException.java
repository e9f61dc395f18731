/*
 * Wraps a throwable in an unchecked exception that reports the wrapped throwable's message,
 * localized message, stack trace, printed trace and toString as its own. getCause returns null, so
 * code that walks the cause chain stops here and never reaches the wrapped throwable.
 */
package com.torletro.uma.internal;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class AlwaysLoggedException extends RuntimeException {
    /**
     * Must be non-null, because every override except getCause dereferences it.
     */
    private final Throwable mCause;

    public AlwaysLoggedException(Throwable cause) {
        this.mCause = cause;
    }

    @Override
    public String getMessage() {
        return mCause.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return mCause.getLocalizedMessage();
    }

    @Override
    public Throwable getCause() {
        return null;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return mCause.getStackTrace();
    }

    @Override
    public void printStackTrace() {
        mCause.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream s) {
        mCause.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        mCause.printStackTrace(s);
    }

    @Override
    public String toString() {
        return mCause.toString();
    }
}
