package com.renvivel.mcsdk;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Error path of a SKU download: the error is logged and passed on without the wrappers the download
 * layers put around it (ExecutionException and the like), so the error code is read off the
 * real cause.
 */
final class SkuDownloadErrorResumer<T> implements Function<Throwable, SingleSource<T>> {
    private SkuDownloadErrorResumer() {
    }

    static <T> SkuDownloadErrorResumer<T> create() {
        return new SkuDownloadErrorResumer<>();
    }

    @Override
    public SingleSource<T> apply(Throwable throwable) {
        Throwable cause = unwrap(throwable);
        Log.d("SkuDownloadErrorResumer", "failed", cause);
        return Single.error(cause);
    }

    /**
     * The error under the wrappers of futures (ExecutionException, UncheckedExecutionException,
     * CompletionException); the error itself when it is not wrapped.
     */
    static Throwable unwrap(Throwable throwable) {
        Throwable current = throwable;
        while ((current instanceof ExecutionException || current instanceof UncheckedExecutionException
                || current instanceof CompletionException) && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
