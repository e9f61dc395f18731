/*
 * An AsyncFunction that ignores its input, submits the stored RequestTask to the manager's
 * executor and returns that task's future. A chained future can then continue into the request.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

class RequestTransformFunction implements AsyncFunction {

    final NetworkTaskManager manager;
    final RequestTask task;



    RequestTransformFunction(NetworkTaskManager manager, RequestTask task) {
                this.manager = manager;
                this.task = task;
            }

    @Override
    public ListenableFuture apply(Object o) {
        // The input must be a String, or the cast throws ClassCastException.
        return executeTask((String) o);
    }

    /**
     * The input is not used. The result is whatever future the task exposes once it has been
     * handed to the executor.
     */
    public ListenableFuture executeTask(String input) {
        Log.debug("NetworkTaskManager", "[requestFuture] transformAsync start");
        manager.executor.execute(task);
        Log.debug("NetworkTaskManager", "[requestFuture] task executed");
        ListenableFuture result = task.getFuture();
        Log.debug("NetworkTaskManager", "[requestFuture] transformAsync end");
        return result;
    }

}
