package com.pf.common.network;

/**
 * The work queue of PriorityThreadPoolExecutor; the same priority queue as NetworkTaskQueue.
 */
final class TaskQueue extends NetworkTaskQueue {
    TaskQueue() {
    }
}
