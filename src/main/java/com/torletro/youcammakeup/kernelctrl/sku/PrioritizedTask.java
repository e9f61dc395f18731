package com.torletro.youcammakeup.kernelctrl.sku;

import com.pf.common.network.NetworkTaskManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Work for the SKU install executor. A more urgent priority (later TaskPriority constant) runs
 * first; tasks of the same priority run in the order they were created.
 */
abstract class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    final NetworkTaskManager.TaskPriority priority;
    private final long sequence = SEQUENCE.getAndIncrement();

    PrioritizedTask(NetworkTaskManager.TaskPriority priority) {
        this.priority = priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL;
    }

    @Override
    public abstract void run();

    @Override
    public int compareTo(PrioritizedTask other) {
        int byPriority = other.priority.compareTo(priority);
        if (byPriority != 0) {
            return byPriority;
        }
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }
}
