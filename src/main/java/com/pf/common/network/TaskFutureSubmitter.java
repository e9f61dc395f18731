/*
 * Submits a RequestTask to the manager's executor and returns the task's own future.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

class TaskFutureSubmitter implements NetworkTaskManager.TaskSubmitter {

    final NetworkTaskManager manager;

    TaskFutureSubmitter(NetworkTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public <T> ListenableFuture<T> submit(RequestTask<T> task) {
        Log.debug("NetworkTaskManager", "[initFuture] start");
        manager.executor.execute(task);
        Log.debug("NetworkTaskManager", "[initFuture] task executed");
        ListenableFuture<T> result = task.getFuture();
        Log.debug("NetworkTaskManager", "[initFuture] end");
        return result;
    }

}
