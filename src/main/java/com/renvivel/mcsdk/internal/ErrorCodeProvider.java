package com.renvivel.mcsdk.internal;

import com.renvivel.mcsdk.ErrorCode;

/**
 * Implemented by exceptions that know the {@link ErrorCode} a failure caused by them is reported
 * with. {@link ErrorCodes} looks for one along the cause chain.
 */
public interface ErrorCodeProvider {
    ErrorCode getErrorCode();
}
