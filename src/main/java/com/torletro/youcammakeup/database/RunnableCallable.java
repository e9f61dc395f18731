/*
 * Wraps a Runnable as a Callable: the wrapped task is run on each call, which then returns null.
 */
package com.torletro.youcammakeup.database;

import java.util.concurrent.Callable;

final class RunnableCallable implements Callable {
    final Runnable task;

    RunnableCallable(Runnable r) {
        task = r;
    }

    @Override
    public Object call() {
        return runTask();
    }

    public Void runTask() {
        task.run();
        return null;
    }
}
