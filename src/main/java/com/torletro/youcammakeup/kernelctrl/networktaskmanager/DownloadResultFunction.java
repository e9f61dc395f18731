/*
 * Guava function that takes a TaskHandle and returns what DownloadTasks.DownloadTask.access$4500
 * produces for the captured owner task; input of any other type throws ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.base.Function;
import com.pf.common.guava.TaskHandle;

final class DownloadResultFunction implements Function {
    private final DownloadTasks.DownloadTask owner;

    private DownloadResultFunction(DownloadTasks.DownloadTask owner) {
        this.owner = owner;
    }

    public static Function create(DownloadTasks.DownloadTask owner) {
        return new DownloadResultFunction(owner);
    }

    @Override
    public Object apply(Object compositeSource) {
        return DownloadTasks.DownloadTask.access$4500(owner, (TaskHandle) compositeSource);
    }
}
