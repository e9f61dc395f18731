/*
 * Carries a download priority and task handle into an RxJava function that starts
 * IdSystemDataHelper.downloadPatternImages for each IdSystemParser. IdSystemResponseMapper
 * flatMaps the texture elements through it ahead of the patterns.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class PatternDownloadFunction implements Function<IdSystemParser, ObservableSource> {

    private final NetworkTaskManager.TaskPriority priority;
    private final McTaskHandle helper;

    private PatternDownloadFunction(NetworkTaskManager.TaskPriority priority, McTaskHandle helper) {
        this.priority = priority;
        this.helper = helper;
    }

    /**
     * Returns a raw Function so it fits flatMap over untyped ObservableSource values; each call
     * makes a new instance holding the given priority and handle.
     */
    public static Function create(NetworkTaskManager.TaskPriority priority, McTaskHandle helper) {
        return new PatternDownloadFunction(priority, helper);
    }

    @Override
    public ObservableSource apply(IdSystemParser element) {
        return IdSystemDataHelper.downloadPatternImages(element, priority, helper);
    }
}
