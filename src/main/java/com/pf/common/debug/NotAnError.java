package com.pf.common.debug;

/**
 * Logged with a message to record where something happened; never thrown.
 */
public final class NotAnError extends Throwable {
    public NotAnError(String message) {
        super(message);
    }
}
