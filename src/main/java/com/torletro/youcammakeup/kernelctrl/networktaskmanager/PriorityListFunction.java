/*
 * RxJava function that binds a component id and a task priority. It passes both, together with
 * each incoming list, to IdSystemDataHelper.access$2700 and returns the result; input that is not
 * a List throws ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.NetworkTaskManager;

import io.reactivex.functions.Function;

import java.util.List;

final class PriorityListFunction implements Function {
    private final int componentId;
    private final NetworkTaskManager.TaskPriority priority;

    private PriorityListFunction(int componentId, NetworkTaskManager.TaskPriority priority) {
        this.componentId = componentId;
        this.priority = priority;
    }

    public static Function create(int componentId, NetworkTaskManager.TaskPriority priority) {
        return new PriorityListFunction(componentId, priority);
    }

    @Override
    public Object apply(Object input) {
        return IdSystemDataHelper.access$2700(componentId, priority, (List) input);
    }
}
