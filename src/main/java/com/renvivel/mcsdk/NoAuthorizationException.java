package com.renvivel.mcsdk;

import com.renvivel.mcsdk.internal.ErrorCodeProvider;

/** Thrown when the SDK is not authorized. */
class NoAuthorizationException extends RuntimeException implements ErrorCodeProvider {
    /**
     * Thrown when authorization is still required after the init status fetch.
     */
    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.AUTHORIZATION_FAILED;
    }
}
