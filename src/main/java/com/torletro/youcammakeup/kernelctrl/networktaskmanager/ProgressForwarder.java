/*
 * Progress callback that forwards each fraction, from 0 to 1, to the owning download task's
 * updateProgress; for example, 0.5 means half done.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.support.annotation.FloatRange;

import com.pf.common.network.ProgressCallback;

@SuppressWarnings("WeakerAccess")
class ProgressForwarder implements ProgressCallback {
    final DownloadTasks.DownloadTask owner;

    ProgressForwarder(DownloadTasks.DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(@FloatRange(from = 0, to = 1) double percentage) {
        owner.updateProgress(percentage);
    }
}
