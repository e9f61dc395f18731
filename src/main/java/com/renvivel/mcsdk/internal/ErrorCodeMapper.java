package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.mcsdk.ErrorCode;

/**
 * Maps a throwable to its {@link ErrorCode}, for the Rx mapping function of the handlers.
 */
public final class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    @NonNull
    public static ErrorCode map(@Nullable Throwable throwable) {
        return ErrorCodes.toErrorCode(throwable);
    }
}
