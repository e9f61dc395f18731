package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import java.io.File;

/**
 * After unzipping a look: the zip is deleted unless the handle keeps it; a zip that failed to
 * unzip is always deleted, so a broken download is not used again.
 */
final class UnzipCallback implements FutureCallback<File> {

    private final DownloadMakeupHelper.DownloadHandle handle;
    private final File zipFile;

    UnzipCallback(DownloadMakeupHelper.DownloadHandle handle, File zipFile) {
        this.handle = handle;
        this.zipFile = zipFile;
    }

    @Override
    public void onSuccess(File folder) {
        if (!handle.keepZip && zipFile != null) {
            FileUtils.delete(zipFile);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.w("DownloadMakeupHandle", "unzip failed. zipFile=" + zipFile, t);
        if (zipFile != null) {
            FileUtils.delete(zipFile);
        }
    }
}
