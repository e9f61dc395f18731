/*
 * Carries one style request from start to finish on the thread that runs it. A progress subject is
 * handed out before any work. Stylist.runFeaturesAsync is then called with the shared exception
 * holder. After that the task either fails with the holder's collected errors, or optionally
 * renders the photo and completes. The progress observable and the task future end together,
 * either both successfully or both with the same error.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Runs the features of one style request: publishes the progress observable first, configures
 * every feature, then renders the photo when the task asks for it and completes the task future.
 * If any feature failed, the task fails with the shared exception carrying their errors.
 */
final class ConfigureStyleTask implements Runnable {
    private final Stylist.BeautifierRequest request;
    private final SettableFuture<BeautifierTaskInfo> taskInfoFuture;
    private final Iterable<Stylist.Feature> features;
    private final Stylist.StylistException exceptionHolder;
    private final SettableFuture<Observable<Integer>> progressFuture;

    ConfigureStyleTask(Stylist.BeautifierRequest request, SettableFuture<BeautifierTaskInfo> taskInfoFuture,
                       Iterable<Stylist.Feature> features, Stylist.StylistException exceptionHolder,
                       SettableFuture<Observable<Integer>> progressFuture) {
        this.request = request;
        this.taskInfoFuture = taskInfoFuture;
        this.features = features;
        this.exceptionHolder = exceptionHolder;
        this.progressFuture = progressFuture;
    }

    @Override
    public void run() {
        // A BehaviorSubject replays its latest value, so a caller that subscribes late still sees
        // the current step; it starts at 0.
        BehaviorSubject<Integer> progress = BehaviorSubject.createDefault(0);
        // Published before any work starts, so a caller waiting on progressFuture can subscribe
        // while the features are configured.
        progressFuture.set(progress);
        try {
            Stylist.runFeaturesAsync(features, request, exceptionHolder);
            progress.onNext(90);
            // Feature failures are not thrown here but added to the holder as suppressed errors,
            // as ConfigureFeatureFunction does, so any suppressed entry fails the whole task and
            // skips rendering.
            if (exceptionHolder.getSuppressed().length > 0) {
                progress.onError(exceptionHolder);
                taskInfoFuture.setException(exceptionHolder);
                return;
            }
            BeautifierTaskInfo taskInfo = request.taskInfo;
            if (taskInfo.isRenderResult()) {
                taskInfo.setResult(BeautifierEditCenter.getInstance().render());
            }
            taskInfo.setDone();
            progress.onNext(100);
            progress.onComplete();
            taskInfoFuture.set(taskInfo);
        } catch (Throwable t) {
            Log.error("ConfigureStyleTask", "run", t);
            progress.onError(t);
            taskInfoFuture.setException(t);
        }
    }
}
