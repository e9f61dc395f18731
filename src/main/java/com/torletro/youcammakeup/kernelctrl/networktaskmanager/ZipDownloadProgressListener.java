package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.ProgressListener;

/**
 * Passes the zip download's progress on to the listeners of its look download.
 */
final class ZipDownloadProgressListener implements ProgressListener {

    private final DownloadMakeupHelper.DownloadHandle handle;

    ZipDownloadProgressListener(DownloadMakeupHelper.DownloadHandle handle) {
        this.handle = handle;
    }

    @Override
    public void onProgress(double progress) {
        handle.notifyProgress(progress);
    }
}
