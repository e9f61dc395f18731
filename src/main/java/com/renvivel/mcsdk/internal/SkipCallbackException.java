package com.renvivel.mcsdk.internal;

/**
 * Ends a request whose result nobody waits for any more: it was canceled, or a newer request
 * replaced it. Handlers that get it log it and call no callback.
 */
public class SkipCallbackException extends RuntimeException {
    public SkipCallbackException(String message) {
        super(message);
    }
}
