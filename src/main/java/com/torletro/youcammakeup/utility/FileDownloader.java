package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.downloader.UnzipHelper;

import java.io.File;

/**
 * Unzips downloaded files.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    /**
     * Once the zip has arrived, unzips it into targetDir (replacing what was there) on the
     * download pool; the future completes with targetDir.
     */
    public static ListenableFuture<File> unzip(ListenableFuture<File> zipFuture, File targetDir) {
        return UnzipHelper.transformFile(zipFuture, targetDir, NetworkExecutors.get());
    }
}
