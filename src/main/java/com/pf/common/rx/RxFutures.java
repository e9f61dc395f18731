/*
 * Turns a Guava ListenableFuture into an RxJava Single. Each subscription adds a callback to the
 * future that forwards its outcome on the given executor, and disposing the subscription cancels
 * the future.
 */
package com.pf.common.rx;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Bridges Guava futures to RxJava.
 */
public final class RxFutures {

    private RxFutures() {
    }

    /**
     * A Single with the future's result, delivered on the given thread. Disposing cancels the
     * future; a null result fails with NullPointerException.
     */
    public static <T> Single<T> toSingle(final ListenableFuture<T> future, final CallingThread thread) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> emitter) {
                // cancel(false) does not interrupt a task that is already running. The cancelled
                // future then reaches onFailure with a CancellationException.
                emitter.setCancellable(() -> future.cancel(false));
                Futures.addCallback(future, new FutureCallback<T>() {
                    @Override
                    public void onSuccess(T result) {
                        if (result == null) {
                            // tryOnError is used instead of onError, so an error after disposal is
                            // dropped rather than sent to RxJava's global handler.
                            emitter.tryOnError(new NullPointerException("The future gave null"));
                        } else {
                            emitter.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // This also receives the CancellationException caused by disposal; since
                        // the subscriber is gone by then, tryOnError drops it.
                        emitter.tryOnError(t);
                    }
                }, thread);
            }
        });
    }
}
