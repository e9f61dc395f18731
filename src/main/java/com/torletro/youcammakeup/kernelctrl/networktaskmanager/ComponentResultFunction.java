/*
 * RxJava function that captures a DownloadManager, a template component, a task priority and a
 * component id. For each IdSystemDataHelper.ComponentResult it receives, it passes all five values
 * to IdSystemDataHelper.access$2800. The constructor is private, so instances come only from
 * create.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.model.TemplateComponent;
import com.renvivel.mcsdk.internal.DownloadManager;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

final class ComponentResultFunction implements Function {
    private final DownloadManager sdkTask;
    private final TemplateComponent template;
    private final NetworkTaskManager.TaskPriority priority;
    private final int componentId;

    private ComponentResultFunction(DownloadManager sdkTask, TemplateComponent template, NetworkTaskManager.TaskPriority priority, int componentId) {
        this.sdkTask = sdkTask;
        this.template = template;
        this.priority = priority;
        this.componentId = componentId;
    }

    public static Function create(DownloadManager sdkTask, TemplateComponent template, NetworkTaskManager.TaskPriority priority, int componentId) {
        return new ComponentResultFunction(sdkTask, template, priority, componentId);
    }

    @Override
    public Object apply(Object input) {
        // The argument order here must match the parameters of access$2800; input that is not a
        // ComponentResult throws ClassCastException.
        return IdSystemDataHelper.access$2800(sdkTask, template, priority, componentId, (IdSystemDataHelper.ComponentResult) input);
    }
}
