package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.DownloadInfo;

import io.reactivex.functions.Consumer;

/**
 * Takes the overall progress of a preload download and reports it to the handle's listeners.
 */
final class PreloadProgressConsumer implements Consumer<DownloadInfo.Progress> {

    private final DownloadMakeupHelper.PreloadDownloadHandle handle;

    PreloadProgressConsumer(DownloadMakeupHelper.PreloadDownloadHandle handle) {
        this.handle = handle;
    }

    @Override
    public void accept(DownloadInfo.Progress progress) {
        handle.progress = progress.getValue();
        handle.notifyProgress(progress.getValue());
    }
}
