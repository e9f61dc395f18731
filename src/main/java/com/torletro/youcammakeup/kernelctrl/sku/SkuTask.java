/*
 * Wraps a cancellable job together with its SKU metadata and a priority for the prioritized queue;
 * running the task only runs the job. CancellableRunnable keeps a volatile flag, so a cancel on
 * one thread is seen by isCancelled on the worker.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.network.NetworkTaskManager;

final class SkuTask extends PrioritizedTask implements Runnable {
    private final CancellableRunnable work;

    private final SkuMetadata metadata;

    SkuTask(CancellableRunnable task, SkuMetadata metadata, NetworkTaskManager.TaskPriority priority) {
        super(priority);
        this.work = task;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        work.run();
    }

    abstract static class CancellableRunnable implements CancelChecker, Runnable {
        private volatile boolean cancelled;

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        public void cancel() {
            this.cancelled = true;
        }
    }
}
