/*
 * Future initializer that submits a request task to the manager's executor and hands back that
 * task's own future.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

class TaskSubmitter implements NetworkTaskManager.FutureInitializer {

    final NetworkTaskManager manager;

    TaskSubmitter(NetworkTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public <T> ListenableFuture<T> initFuture(RequestTask<T> task) {

        Log.d("NetworkTaskManager", "[initFuture] start");

        // Submits before reading the future, so the returned future is tied to a task that is
        // already queued or running.
        manager.executor.execute(task);

        Log.d("NetworkTaskManager", "[initFuture] task executed");

        ListenableFuture<T> f = task.getFuture();

        Log.d("NetworkTaskManager", "[initFuture] end");

        return f;
    }
}
