package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.mcsdk.ErrorCode;

/**
 * The error code helpers under the names the look and mapping code uses; {@link ErrorCodes} does
 * the work.
 */
public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    @NonNull
    public static ErrorCode toErrorCode(@Nullable Throwable throwable) {
        return ErrorCodes.toErrorCode(throwable);
    }

    @NonNull
    public static ErrorCode fromThrowable(@Nullable Throwable throwable) {
        return ErrorCodes.fromThrowable(throwable);
    }

    /** The code given to a caller's onFailure. */
    @NonNull
    public static ErrorCode toReportedErrorCode(@Nullable Throwable throwable) {
        return ErrorCodes.toErrorCode(throwable);
    }
}
