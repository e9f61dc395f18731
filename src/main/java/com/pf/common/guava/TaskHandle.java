package com.pf.common.guava;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A running task's result and the means to cancel it.
 */
public interface TaskHandle<V> {

    ListenableFuture<V> getFuture();

    /**
     * Cancels the task; true when this call cancelled it.
     */
    boolean cancel();

    boolean isCancelled();
}
