/*
 * Carries a download priority and task handle into an RxJava function that starts
 * IdSystemDataHelper.downloadElementImages for each PatternElement. IdSystemResponseMapper
 * flatMaps the patterns not yet in the database through it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.element.PatternElement;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class ElementDownloadFunction implements Function<PatternElement, ObservableSource> {

    private final NetworkTaskManager.TaskPriority priority;
    private final McTaskHandle helper;

    private ElementDownloadFunction(NetworkTaskManager.TaskPriority priority, McTaskHandle helper) {
        this.priority = priority;
        this.helper = helper;
    }

    /**
     * Returns a raw Function so it fits flatMap over untyped ObservableSource values; each call
     * makes a new instance holding the given priority and handle.
     */
    public static Function create(NetworkTaskManager.TaskPriority priority, McTaskHandle helper) {
        return new ElementDownloadFunction(priority, helper);
    }

    @Override
    public ObservableSource apply(PatternElement element) {
        return IdSystemDataHelper.downloadElementImages(element, priority, helper);
    }
}
