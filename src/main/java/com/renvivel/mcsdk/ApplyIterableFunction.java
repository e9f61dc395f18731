/*
 * Wraps a download manager and a guid in an RxJava Function, so each Iterable a stream emits is
 * passed to ApplyEffectUtility.applyIterable with that captured pair.
 */
package com.renvivel.mcsdk;

import com.renvivel.mcsdk.internal.DownloadManager;

import io.reactivex.functions.Function;

final class ApplyIterableFunction implements Function {

    private final DownloadManager downloader;
    private final String guid;

    private ApplyIterableFunction(final DownloadManager downloader, final String guid) {
        this.downloader = downloader;
        this.guid = guid;
    }

    public static Function create(final DownloadManager downloader, final String guid) {
        return new ApplyIterableFunction(downloader, guid);
    }

    @Override
    public Object apply(Object o) {
        // The cast throws ClassCastException if upstream emits anything but an Iterable.
        return ApplyEffectUtility.applyIterable(downloader, guid, (Iterable) o);
    }
}
