/*
 * Maps the throwable that ended a request to an ErrorCode in two passes over the same graph: the
 * first looks for an ErrorCodeProvider that gives a non-null code, the second for a
 * connection-level exception, and anything else becomes OTHER. Both passes walk depth-first
 * through the members of a CompositeException and then down the cause chain. Each pass keeps an
 * identity set of the throwables it has visited, so chains that loop back still end. A provided
 * code wins over network detection even when the provider sits deeper than a socket exception.
 */
package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.mcsdk.ErrorCode;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;

import io.reactivex.exceptions.CompositeException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Turns the throwable that ended a request into the {@link ErrorCode} reported to the caller.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * The code of the first {@link ErrorCodeProvider} along the cause chain (the causes of a
     * {@link CompositeException} included); else {@link ErrorCode#NETWORK_ERROR} when the chain
     * holds a connection failure; else {@link ErrorCode#OTHER}.
     */
    @NonNull
    public static ErrorCode toErrorCode(@Nullable Throwable throwable) {
        // Each pass gets its own fresh map, so throwables the first pass visited are still checked
        // by the second.
        ErrorCode provided = findProvidedCode(throwable, new IdentityHashMap<>());
        if (provided != null) {
            return provided;
        }
        if (isNetworkFailure(throwable, new IdentityHashMap<>())) {
            return ErrorCode.NETWORK_ERROR;
        }
        return ErrorCode.OTHER;
    }

    /** Same as {@link #toErrorCode(Throwable)}. */
    @NonNull
    public static ErrorCode fromThrowable(@Nullable Throwable throwable) {
        return toErrorCode(throwable);
    }

    /** The code a failed server sync reports; the same rules as {@link #toErrorCode(Throwable)}. */
    @NonNull
    public static ErrorCode toSyncErrorCode(@Nullable Throwable throwable) {
        return toErrorCode(throwable);
    }

    @Nullable
    private static ErrorCode findProvidedCode(@Nullable Throwable throwable, Map<Throwable, Boolean> seen) {
        // The map compares by identity, not equals; put returns non-null on a second visit, which
        // ends the walk when two throwables name each other as cause.
        if (throwable == null || seen.put(throwable, Boolean.TRUE) != null) {
            return null;
        }
        if (throwable instanceof ErrorCodeProvider) {
            ErrorCode code = ((ErrorCodeProvider) throwable).getErrorCode();
            // A provider that answers null does not stop the search; its composite members and
            // cause are still tried.
            if (code != null) {
                return code;
            }
        }
        if (throwable instanceof CompositeException) {
            // Members are searched in list order before the composite's own cause, and the first
            // member yielding a code wins.
            for (Throwable inner : ((CompositeException) throwable).getExceptions()) {
                ErrorCode code = findProvidedCode(inner, seen);
                if (code != null) {
                    return code;
                }
            }
        }
        return findProvidedCode(throwable.getCause(), seen);
    }

    private static boolean isNetworkFailure(@Nullable Throwable throwable, Map<Throwable, Boolean> seen) {
        if (throwable == null || seen.put(throwable, Boolean.TRUE) != null) {
            return false;
        }
        // Any SocketException subtype matches through the last check, so a SocketException nested
        // at any depth gives NETWORK_ERROR.
        if (throwable instanceof NetworkManager.NoConnectionException
                || throwable instanceof UnknownHostException
                || throwable instanceof ConnectException
                || throwable instanceof NoRouteToHostException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof SocketException) {
            return true;
        }
        if (throwable instanceof CompositeException) {
            for (Throwable inner : ((CompositeException) throwable).getExceptions()) {
                if (isNetworkFailure(inner, seen)) {
                    return true;
                }
            }
        }
        return isNetworkFailure(throwable.getCause(), seen);
    }
}
