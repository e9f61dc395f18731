package com.renvivel.mcsdk;

import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Error path of a background look update: the error is logged and passed on without the wrappers the download
 * layers put around it (ExecutionException and the like), so the error code is read off the
 * real cause.
 */
final class LookUpdateErrorResumer<T> implements Function<Throwable, SingleSource<T>> {
    private LookUpdateErrorResumer() {
    }

    static <T> LookUpdateErrorResumer<T> create() {
        return new LookUpdateErrorResumer<>();
    }

    @Override
    public SingleSource<T> apply(Throwable throwable) {
        Throwable cause = SkuDownloadErrorResumer.unwrap(throwable);
        Log.d("LookUpdateErrorResumer", "failed", cause);
        return Single.error(cause);
    }
}
