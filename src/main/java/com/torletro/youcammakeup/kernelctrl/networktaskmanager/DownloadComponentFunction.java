/*
 * RxJava function that binds a component id, a key, a task priority and a DownloadManager. For
 * each TemplateUtils.DownloadComponent it receives, it passes those values and the input to
 * IdSystemDataHelper.access$2400 and returns the result.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.TemplateUtils;
import com.renvivel.mcsdk.internal.DownloadManager;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

final class DownloadComponentFunction implements Function {
    private final int componentId;
    private final String key;
    private final NetworkTaskManager.TaskPriority priority;
    private final DownloadManager sdkTask;

    private DownloadComponentFunction(int componentId, String key, NetworkTaskManager.TaskPriority priority, DownloadManager sdkTask) {
        this.componentId = componentId;
        this.key = key;
        this.priority = priority;
        this.sdkTask = sdkTask;
    }

    public static Function create(int componentId, String key, NetworkTaskManager.TaskPriority priority, DownloadManager sdkTask) {
        return new DownloadComponentFunction(componentId, key, priority, sdkTask);
    }

    @Override
    public Object apply(Object input) {
        // Input of any other type throws ClassCastException.
        return IdSystemDataHelper.access$2400(componentId, key, priority, sdkTask, (TemplateUtils.DownloadComponent) input);
    }
}
