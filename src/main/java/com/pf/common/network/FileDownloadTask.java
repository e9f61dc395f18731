/*
 * Wraps a file download whose completion is a settable future and whose progress is pushed to a
 * set of listeners, and exposes it either as an RxJava Single or as a Guava future. Both paths
 * share that one future: subclasses complete it and call notifyProgress, and cancel() cancels it.
 * The Rx path feeds progress and completion into a one-item replay subject. Each state becomes a
 * progress event for the caller's consumer, and the completed state becomes the single result. The
 * future path maps the finished file straight to a result.
 */
package com.pf.common.network;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.Collection;

/**
 * Subclasses complete the file future and report progress through notifyProgress. Every download
 * call adds a listener and a future callback; only downloadWithListener's listener is removed, once
 * the download ends.
 */
public abstract class FileDownloadTask implements DownloadTask {

    private final Downloads.Key source;
    private final File file;
    /**
     * The one completion point shared by every download call on this task, so a cancel or failure
     * reaches all of them at once.
     */
    private final SettableFuture<File> future = SettableFuture.create();
    /**
     * A concurrent set, so notifyProgress can iterate while listeners are added or removed on
     * other threads; adding the same listener twice keeps one entry.
     */
    private final Collection<ProgressListener> listeners = Sets.newConcurrentHashSet();

    public FileDownloadTask(Downloads.Key source, File file) {
        this.source = source;
        this.file = file;
    }

    private void addListener(ProgressListener progressListener) {
        listeners.add(Checks.requireNonNull(progressListener));
    }

    /**
     * Runs each listener synchronously on the caller's thread; with no listeners registered it
     * does nothing.
     */
    public void notifyProgress(double progress) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public Single<Download.Result> download() {
        return download(null, null);
    }

    @Override
    public Single<Download.Result> download(Consumer<Download.Progress> onProgress) {
        return download(onProgress, null);
    }

    @Override
    public Single<Download.Result> download(Consumer<Download.Progress> onProgress, Scheduler scheduler) {
        // RxJava's doOnNext rejects a null consumer, so a missing callback is replaced by a no-op
        // instead of being passed on.
        if (onProgress == null) {
            onProgress = new NoOpProgressConsumer();
        }
        return toSingle(toObservable(this), onProgress, scheduler);
    }

    @Override
    public ListenableFuture<Download.Result> downloadWithListener(ProgressListener progressListener) {
        if (progressListener != null) {
            addListener(progressListener);
            // The removal runs once the future is done, whether by success, failure or
            // cancellation, so this listener stops receiving progress after the end.
            getFuture().addListener(() -> listeners.remove(progressListener), CallingThread.ANY);
        }

        final SettableFuture<File> currentFuture = getFuture();
        final SettableFuture<Download.Result> result = SettableFuture.create();

        // A failed or cancelled file future reaches onFailure, so the result future fails with the
        // same throwable rather than staying pending.
        Futures.addCallback(currentFuture, new FutureCallback<File>() {
            @Override
            public void onSuccess(File file) {
                result.set(new FileDownloadResult(getSource(), file));
            }

            @Override
            public void onFailure(Throwable t) {
                result.setException(t);
            }
        }, CallingThread.ANY);

        return result;
    }

    @Override
    public boolean cancel() {
        // Passing false lets a running download thread finish its current step without an
        // interrupt; returns false if the future is already done.
        return future.cancel(false);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    private static Observable<ProgressState> toObservable(final FileDownloadTask fileDownloadTask) {
        // A replay size of 1 keeps only the latest state, so a subscriber that arrives after
        // notifications still sees the newest one. Serialization is needed because the listener
        // and the future callback can emit from different threads.
        Subject<ProgressState> result = ReplaySubject.<ProgressState>createWithSize(1).toSerialized();
        fileDownloadTask.addListener(new ProgressSubjectListener(result, fileDownloadTask));
        FutureUtils.addCallback(fileDownloadTask.getFuture(), new ProgressSubjectCallback(result, fileDownloadTask, fileDownloadTask.getFuture()), CallingThread.ANY);
        // Pushes the current progress at once, so the subject holds a value even before the
        // subclass reports anything new.
        fileDownloadTask.notifyProgress(fileDownloadTask.getProgress());
        return result;
    }

    private static Single<Download.Result> toSingle(Observable<ProgressState> progressStateObservable, Consumer<Download.Progress> consumer, Scheduler scheduler) {
        Observable<ProgressState> result = progressStateObservable.subscribeOn(Schedulers.io());
        if (scheduler != null) {
            result = result.observeOn(scheduler);
        }

        // Every state reaches the consumer first; only completed states pass the filter.
        // singleOrError fails if the stream ends with no completed state, or if more than one
        // passes.
        return result.map(new ToProgressEvent())
                .doOnNext(consumer)
                .filter(new CompletedFilter())
                .map(new ToDownloadResult())
                .singleOrError();
    }

    public final Downloads.Key getSource() {
        return source;
    }

    public final File getFile() {
        return file;
    }

    public final SettableFuture<File> getFuture() {
        return future;
    }

    /**
     * Immutable snapshot carrying everything needed to build both a progress event and the final
     * result.
     */
    static final class ProgressState {
        private final Downloads.Key source;
        private final double progress;
        private final File file;

        ProgressState(Downloads.Key source, double progress, File file) {
            this.source = source;
            this.progress = progress;
            this.file = file;
        }
    }

    static final class ProgressEvent extends Download.Progress {

        /**
         * Kept so the result mapping can still reach the file after the event has gone through the
         * consumer.
         */
        final ProgressState state;

        ProgressEvent(ProgressState state) {
            super(state.source, state.progress);
            this.state = state;
        }
    }

    static final class FileDownloadResult extends Download.Result {

        FileDownloadResult(ProgressState state) {
            super(state.source, state.file);

        }

        FileDownloadResult(Downloads.Key source, File file) {
            super(source, file);
        }
    }

    /**
     * Stands in for a missing progress callback; accept forwards to an empty method, so events are
     * dropped.
     */
    private static final class NoOpProgressConsumer implements Consumer<Download.Progress> {

        @Override
        public void accept(Download.Progress progressEvent) throws Exception {
            onProgress(progressEvent);
        }

        public void onProgress(Download.Progress progressEvent) {

        }
    }
}
