/*
 * Async step that ignores its string input and submits the request task to the manager's executor,
 * returning the task's own future. Because the submit happens inside apply, the task only starts
 * once the input future has completed.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

class RequestFutureFunction<T> implements AsyncFunction<String, T> {

    final NetworkTaskManager manager;
    final RequestTask<T> task;

    RequestFutureFunction(NetworkTaskManager manager, RequestTask<T> task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public ListenableFuture<T> apply(String s) {

        Log.d("NetworkTaskManager", "[requestFuture] transformAsync start");

        // Submits the task first, so the future returned below belongs to a task that is already
        // queued or running.
        manager.executor.execute(task);

        Log.d("NetworkTaskManager", "[requestFuture] task executed");

        ListenableFuture<T> f = task.getFuture();

        Log.d("NetworkTaskManager", "[requestFuture] transformAsync end");

        return f;
    }
}
