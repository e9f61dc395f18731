package com.pf.common.guava;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * A ListenableFuture with Guava's Futures steps as chained calls. Steps without an executor run on
 * the thread that completes the previous step.
 */
public final class FutureChain<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {

    private FutureChain(ListenableFuture<V> delegate) {
        super(delegate);
    }

    public static <V> FutureChain<V> from(ListenableFuture<V> future) {
        if (future instanceof FutureChain) {
            return (FutureChain<V>) future;
        }
        return new FutureChain<>(future);
    }

    public <T> FutureChain<T> transform(Function<? super V, ? extends T> function) {
        return transform(function, MoreExecutors.directExecutor());
    }

    public <T> FutureChain<T> transform(Function<? super V, ? extends T> function, Executor executor) {
        return new FutureChain<>(Futures.transform(delegate(), function, executor));
    }

    public <T> FutureChain<T> transformAsync(AsyncFunction<? super V, T> function) {
        return transformAsync(function, MoreExecutors.directExecutor());
    }

    public <T> FutureChain<T> transformAsync(AsyncFunction<? super V, T> function, Executor executor) {
        return new FutureChain<>(Futures.transformAsync(delegate(), function, executor));
    }

    /**
     * On a failure of the given type the fallback's value becomes the result.
     */
    public <X extends Throwable> FutureChain<V> catching(Class<X> exceptionType, Function<? super X, ? extends V> fallback) {
        return new FutureChain<>(Futures.catching(delegate(), exceptionType, fallback, MoreExecutors.directExecutor()));
    }

    /**
     * Hands this chain to a function that builds on it, e.g. a shared sequence of steps.
     */
    public <T> T compose(Function<? super FutureChain<V>, T> composer) {
        return composer.apply(this);
    }

    /**
     * Adds the callback and returns this chain, so the result stays the same.
     */
    public FutureChain<V> addCallback(FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(delegate(), callback, executor);
        return this;
    }
}
