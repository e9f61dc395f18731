/*
 * Captures a download manager, a download-and-apply callback and a cache strategy, and forwards
 * each LookMetadata that an RxJava stream emits to ApplyEffectUtility.applyLook with them. Its
 * result becomes the mapped value, and instances are built only through create.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.look.LookMetadata;
import com.renvivel.mcsdk.internal.DownloadManager;

import io.reactivex.functions.Function;

final class ApplyResultFunction implements Function {

    private final DownloadManager downloader;
    private final MakeupCam.DownloadAndApplyCallback callback;
    private final CacheStrategy strategy;

    private ApplyResultFunction(final DownloadManager downloader,
                                final MakeupCam.DownloadAndApplyCallback callback,
                                final CacheStrategy strategy) {
        this.downloader = downloader;
        this.callback = callback;
        this.strategy = strategy;
    }

    public static Function create(final DownloadManager downloader,
                                  final MakeupCam.DownloadAndApplyCallback callback,
                                  final CacheStrategy strategy) {
        return new ApplyResultFunction(downloader, callback, strategy);
    }

    @Override
    public Object apply(Object o) {
        // Upstream must emit LookMetadata; any other item fails here with ClassCastException
        // before applyLook runs.
        return ApplyEffectUtility.applyLook(downloader, callback, strategy, (LookMetadata) o);
    }
}
