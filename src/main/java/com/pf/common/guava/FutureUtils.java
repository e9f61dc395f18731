package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Helpers over Guava's Futures.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Runs the callback on the thread that completes the future.
     */
    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        Futures.addCallback(future, callback, MoreExecutors.directExecutor());
    }

    /**
     * Runs the callback through the executor, e.g. CallingThread.MAIN.
     */
    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    /**
     * Waits for the result; a failure is thrown as UncheckedExecutionException (or
     * ExecutionError) holding the cause.
     */
    public static <V> V getUnchecked(Future<V> future) {
        return Futures.getUnchecked(future);
    }

    /**
     * Waits for the result without giving in to interrupts; a failure throws its own cause.
     */
    public static <V> V getResult(Future<V> future) {
        try {
            return Uninterruptibles.getUninterruptibly(future);
        } catch (ExecutionException e) {
            throw SneakyThrow.propagate(e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * Waits for the result; a failure is logged and gives null.
     */
    public static <V> V getQuietly(Future<V> future) {
        try {
            return Uninterruptibles.getUninterruptibly(future);
        } catch (Throwable t) {
            Log.w("FutureUtils", "getQuietly failed", t);
            return null;
        }
    }
}
