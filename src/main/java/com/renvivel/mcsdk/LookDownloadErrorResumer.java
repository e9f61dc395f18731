package com.renvivel.mcsdk;

import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Error path of a look download: the error is logged and passed on without the wrappers the download
 * layers put around it (ExecutionException and the like), so the error code is read off the
 * real cause.
 */
final class LookDownloadErrorResumer<T> implements Function<Throwable, SingleSource<T>> {
    private LookDownloadErrorResumer() {
    }

    static <T> LookDownloadErrorResumer<T> create() {
        return new LookDownloadErrorResumer<>();
    }

    @Override
    public SingleSource<T> apply(Throwable throwable) {
        Throwable cause = SkuDownloadErrorResumer.unwrap(throwable);
        Log.d("LookDownloadErrorResumer", "failed", cause);
        return Single.error(cause);
    }
}
