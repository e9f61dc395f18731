package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteException;

import com.renvivel.mcsdk.internal.ErrorCodeProvider;

/** Indicate by {@link SQLiteException} when open database file failed. */
class DBOpenFailedException extends SQLiteException implements ErrorCodeProvider {
    /**
     * Thrown by the init pipeline when the database cannot be opened or comes back null.
     */
    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.DATABASE_OPEN_FAILED;
    }
}
