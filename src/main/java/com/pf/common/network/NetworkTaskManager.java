package com.pf.common.network;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.utility.Log;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Runs network tasks on a priority executor. Every request waits for the init handler (the SDK
 * init, which picks the server domain) and then runs; downloads run at once.
 */
public class NetworkTaskManager {

    /**
     * Declared from lowest to highest, so compareTo orders them by importance.
     */
    public enum TaskPriority {
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Runs a request task and returns its result future, without waiting for init.
     */
    public interface TaskSubmitter {
        <T> ListenableFuture<T> submit(RequestTask<T> task);
    }

    public interface FutureInitializer {
        <T> ListenableFuture<T> initFuture(RequestTask<T> task);
    }

    private static final int POOL_SIZE = 4;

    final NetworkTaskExecutor executor;
    private final InitHandler initHandler;
    private final TaskSubmitter submitter;

    public NetworkTaskManager(InitHandler initHandler) {
        this.initHandler = Checks.requireNonNull(initHandler, "initHandler can't be null");
        this.executor = NetworkTaskExecutor.create(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                NamedThreadFactory.create("NetworkTaskManager"));
        this.submitter = new TaskFutureSubmitter(this);
    }

    /**
     * The submitter that runs tasks at once; the init handler uses it for its own requests.
     */
    public TaskSubmitter getSubmitter() {
        return submitter;
    }

    /**
     * Waits for init (started here if it is not yet running), then runs the task. A failed init
     * fails the returned future with the init error.
     */
    public <T> ListenableFuture<T> submit(RequestTask<T> task) {
        Log.d("NetworkTaskManager", "[submit] task=" + task);
        ListenableFuture<String> init = initHandler.requestInit(submitter);
        return Futures.transformAsync(init, new RequestFutureFunction<>(this, task), MoreExecutors.directExecutor());
    }

    /**
     * Cold Single: the task is submitted on subscription. The result is delivered on scheduler
     * when one is given, else on a worker thread (never the subscriber's: a task that finishes
     * before its callback is added would otherwise answer on the calling thread).
     */
    public <T> Single<T> requestRx(final RequestTask<T> task, Scheduler scheduler) {
        Single<T> single = Single.create(emitter -> {
            final ListenableFuture<T> future = submit(task);
            emitter.setCancellable(() -> future.cancel(false));
            Futures.addCallback(future, new FutureCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    if (result == null) {
                        emitter.onError(new NullPointerException("null result from " + task));
                    } else {
                        emitter.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    emitter.tryOnError(t);
                }
            }, MoreExecutors.directExecutor());
        });
        return scheduler != null ? single.observeOn(scheduler) : single.subscribeOn(Schedulers.io());
    }

    /**
     * Downloads need no init: their URLs are complete. The downloader runs on its own executor
     * when it has one, else on this manager's executor.
     */
    public ListenableFuture<File> submit(Downloader downloader) {
        Log.d("NetworkTaskManager", "[submit] downloader=" + downloader);
        downloader.startOn(executor);
        return downloader.getFuture();
    }
}
