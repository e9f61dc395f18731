/*
 * Future callback for a download task. A successful result is cast to File and passed to
 * onDownloaded, which is empty here and can be overridden in subclasses. A failure deletes the
 * task's temp file and its output file.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.support.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.FileUtils;

import java.io.File;

class DownloadCallback implements FutureCallback {
    final DownloadTasks.DownloadTask owner;

    DownloadCallback(DownloadTasks.DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        onDownloaded((File) result);
    }

    public void onDownloaded(File result) {
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        File tmpFile = owner.getTempFile();
        // Each file is checked for null, so deletion is skipped for a task that never created that
        // file.
        if (tmpFile != null)
            FileUtils.delete(tmpFile);
        if (owner.getOutputFile() != null) {
            FileUtils.delete(owner.getOutputFile());
        }
    }
}
