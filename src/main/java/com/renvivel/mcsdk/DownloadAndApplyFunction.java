/*
 * Binds a guid, a callback, a download manager and a fixed Optional into an RxJava Function. Each
 * Optional emitted upstream goes, together with those four captured values, to
 * ApplyEffectUtility.downloadAndApply, whose return value becomes the function's output.
 */
package com.renvivel.mcsdk;

import com.google.common.base.Optional;
import com.renvivel.mcsdk.internal.DownloadManager;

import io.reactivex.functions.Function;

final class DownloadAndApplyFunction implements Function {

    private final String guid;
    private final MakeupCam.DownloadAndApplyCallback callback;
    private final DownloadManager downloader;
    private final Optional optional;

    private DownloadAndApplyFunction(final String guid,
                                     final MakeupCam.DownloadAndApplyCallback callback,
                                     final DownloadManager downloader,
                                     final Optional optional) {
        this.guid = guid;
        this.callback = callback;
        this.downloader = downloader;
        this.optional = optional;
    }

    public static Function create(final String guid,
                                  final MakeupCam.DownloadAndApplyCallback callback,
                                  final DownloadManager downloader,
                                  final Optional optional) {
        return new DownloadAndApplyFunction(guid, callback, downloader, optional);
    }

    @Override
    public Object apply(Object o) {
        // Two raw Optionals reach downloadAndApply, the one captured at creation and the one just
        // emitted. Swapping them would still compile, so keep the captured one first.
        return ApplyEffectUtility.downloadAndApply(guid, callback, downloader, optional, (Optional) o);
    }
}
