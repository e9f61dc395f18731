/*
 * Base of downloads whose outcome is one SettableFuture of a File: subclasses complete
 * resultFuture and call notifyProgress. Callers watch it either as an RxJava Single or as a
 * ListenableFuture. Listeners sit in a concurrent set, so notifyProgress can iterate while
 * subscribers are added or removed. cancel cancels resultFuture, which fails every Single and
 * future built on it.
 */
package com.pf.common.network;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.check.Checks;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Collection;

/**
 * A download that ends in a folder (or file). Subclasses complete getResultFuture() and report
 * progress through notifyProgress.
 */
public abstract class BaseDownloadTask implements DownloadTask {

    private final Downloads.Key key;
    private final File folder;
    private final SettableFuture<File> resultFuture = SettableFuture.create();
    private final Collection<ProgressListener> listeners = Sets.newConcurrentHashSet();

    protected BaseDownloadTask(Downloads.Key key, File folder) {
        // A null key falls back to DownloadKey.DEFAULT, so getKey and every result carry a key.
        this.key = key != null ? key : DownloadKey.DEFAULT;
        this.folder = folder;
    }

    public final Downloads.Key getKey() {
        return key;
    }

    public final File getFolder() {
        return folder;
    }

    public final SettableFuture<File> getResultFuture() {
        return resultFuture;
    }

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
    public Single<Download.Result> download(final Consumer<Download.Progress> onProgress, final Scheduler scheduler) {
        return Single.create(emitter -> {
            final ProgressListener listener = onProgress == null ? null : progress -> {
                final Download.Progress event = new Download.Progress(key, progress);
                Runnable deliver = () -> {
                    try {
                        onProgress.accept(event);
                    } catch (Exception e) {
                        // A throwing progress consumer ends the Single with that error; tryOnError
                        // does nothing once the Single has already ended.
                        emitter.tryOnError(e);
                    }
                };
                if (scheduler != null) {
                    // With a scheduler each event is delivered on it; without one, it runs on the
                    // thread that called notifyProgress.
                    scheduler.scheduleDirect(deliver);
                } else {
                    deliver.run();
                }
            };
            if (listener != null) {
                listeners.add(listener);
                // The current progress is sent at once, so a subscriber sees where the download
                // stands without waiting for the next notifyProgress.
                listener.onProgress(getProgress());
            }
            // Disposing the Single only removes its listener and leaves resultFuture running.
            emitter.setCancellable(() -> {
                if (listener != null) {
                    listeners.remove(listener);
                }
            });
            // If resultFuture is already done, the callback runs right away on the subscribing
            // thread.
            Futures.addCallback(resultFuture, new FutureCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    emitter.onSuccess(new Download.Result(key, file));
                }

                @Override
                public void onFailure(Throwable t) {
                    emitter.tryOnError(t);
                }
            }, MoreExecutors.directExecutor());
        });
    }

    @Override
    public ListenableFuture<Download.Result> downloadWithListener(ProgressListener progressListener) {
        if (progressListener != null) {
            listeners.add(Checks.requireNonNull(progressListener));
            // The listener is dropped once resultFuture completes, fails or is cancelled.
            resultFuture.addListener(() -> listeners.remove(progressListener), MoreExecutors.directExecutor());
        }
        return Futures.transform(resultFuture, file -> new Download.Result(key, file), MoreExecutors.directExecutor());
    }

    @Override
    public boolean cancel() {
        return resultFuture.cancel(false);
    }

    @Override
    public boolean isCancelled() {
        return resultFuture.isCancelled();
    }
}
