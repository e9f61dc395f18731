/*
 * RxJava function that binds a task priority and a DownloadManager and, for each
 * TemplateComponent, returns the result of ComponentDownloadHelper.access$2200 called with them.
 * Instances come only from create.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.model.TemplateComponent;
import com.renvivel.mcsdk.internal.DownloadManager;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

final class PriorityComponentFunction implements Function {
    private final NetworkTaskManager.TaskPriority priority;
    private final DownloadManager sdkTask;

    private PriorityComponentFunction(NetworkTaskManager.TaskPriority priority, DownloadManager sdkTask) {
        this.priority = priority;
        this.sdkTask = sdkTask;
    }

    public static Function create(NetworkTaskManager.TaskPriority priority, DownloadManager sdkTask) {
        return new PriorityComponentFunction(priority, sdkTask);
    }

    @Override
    public Object apply(Object input) {
        // Input that is not a TemplateComponent throws ClassCastException.
        return ComponentDownloadHelper.access$2200(priority, sdkTask, (TemplateComponent) input);
    }
}
