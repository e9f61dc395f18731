/*
 * A thread pool that accepts only NetworkTask runnables and runs them by priority. A shared
 * running priority is pushed into the NetworkTaskQueue, and every task handed to execute is
 * tracked under one lock. A task with a higher priority raises that level and pauses
 * lower-priority tasks that are running. After each run, afterExecute lowers the level once no
 * task at the current level remains. It then resumes any paused task and offers it back to the
 * queue.
 */
package com.pf.common.network;

import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class NetworkTaskExecutor extends ThreadPoolExecutor {

    /**
     * The only way to build the executor, so its work queue is always a NetworkTaskQueue that the
     * executor keeps a reference to.
     */
    public static NetworkTaskExecutor create(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        return new NetworkTaskExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new NetworkTaskQueue(), threadFactory);
    }

    /**
     * The same queue the pool pulls from; setPriority and offerTask are called on it directly.
     */
    private final NetworkTaskQueue taskQueue;
    /**
     * Guards runningTasks, runningPriority and the queue priority across execute and afterExecute,
     * which run on different threads.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Holds every task passed to execute until it finishes without being paused; paused tasks stay
     * here so their priority still counts.
     */
    private final Set<Runnable> runningTasks = new HashSet<>();

    /**
     * The level the queue currently serves. It starts at LOW and rises only in execute.
     */
    private TaskPriority runningPriority = TaskPriority.LOW;

    private NetworkTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, NetworkTaskQueue taskQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, taskQueue, threadFactory);

        this.taskQueue = taskQueue;
        // The queue starts out at the same level as the executor.
        taskQueue.setPriority(runningPriority);
    }


    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        Log.debug("NetworkTaskExecutor", "[afterExecute] start. runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
        super.afterExecute(r, t);

        lock.lock();

        try {
            // The cast holds because execute rejects anything that is not a NetworkTask, and
            // paused tasks are re-queued as NetworkTask.
            NetworkTask networkTask = (NetworkTask) r;
            boolean resetPriority = true;
            // A paused task has not finished. It stays tracked and is re-queued further down.
            if (!networkTask.isPaused()) {
                Log.debug("NetworkTaskExecutor", "[afterExecute] remove from runningTasks");
                runningTasks.remove(r);
            }

            Log.debug("NetworkTaskExecutor", "[afterExecute] checking priority. runningTasks.size()=" + runningTasks.size());
            TaskPriority nextPriority = TaskPriority.LOW;
            // nextPriority ends as the highest priority among tracked tasks not at
            // runningPriority, and LOW if there are none. Example: the running level is the last
            // enum constant and the remaining tasks are LOW plus one at a middle constant; no task
            // matches, so the level drops to the middle one.
            for (Runnable runningTask : runningTasks) {
                NetworkTask runningNetworkTask = (NetworkTask) runningTask;
                TaskPriority runningTaskPriority = runningNetworkTask.getPriority();
                if (runningTaskPriority == runningPriority) {
                    Log.debug("NetworkTaskExecutor", "[afterExecute] has same priority task");
                    resetPriority = false;
                    continue;
                } else {
                    Log.debug("NetworkTaskExecutor", "[afterExecute] higher priority found");
                }

                if (nextPriority.compareTo(runningTaskPriority) > 0) {
                    continue;
                }

                nextPriority = runningTaskPriority;
            }

            Log.debug("NetworkTaskExecutor", "[afterExecute] resetPriority=" + resetPriority
                    + ", nextPriority=" + nextPriority
                    + ", runningPriority=" + runningPriority);

            // The level drops only when no tracked task still has the current priority.
            if (resetPriority && nextPriority != runningPriority) {
                Log.debug("NetworkTaskExecutor", "[afterExecute] update priority to " + nextPriority);
                setRunningPriority(nextPriority);
            }

            // Resume happens before offerTask, so the task is runnable again when a worker takes
            // it. A failed offer completes its future with RejectedExecutionException.
            if (networkTask.isPaused()) {
                Log.debug("NetworkTaskExecutor", "[afterExecute] networkTask resume start");
                networkTask.resume();

                if (!taskQueue.offerTask(networkTask)) {
                    Log.debug("NetworkTaskExecutor", "[afterExecute] networkTask offer failed");
                    networkTask.setException(new RejectedExecutionException("offer task queue failed"));
                }

                Log.debug("NetworkTaskExecutor", "[afterExecute] networkTask resume end");
            }
        } finally {
            lock.unlock();
        }
        Log.debug("NetworkTaskExecutor", "[afterExecute] end. runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
    }

    @Override
    public void execute(Runnable r) {
        Log.debug("NetworkTaskExecutor", "[execute] start. r=" + r + ", runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
        // Non-NetworkTask runnables are refused before the lock is taken, so casts elsewhere in
        // this class hold.
        if (!(r instanceof NetworkTask)) {
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }

        lock.lock();

        try {
            NetworkTask networkTask = (NetworkTask) r;
            Log.debug("NetworkTaskExecutor", "[execute] add to runningTasks");
            runningTasks.add(networkTask);

            Log.debug("NetworkTaskExecutor", "[execute] check priority. runningPriority=" + runningPriority + ", task.getPriority()=" + networkTask.getPriority());
            // compareTo uses enum declaration order, so only a later-declared priority raises the
            // level.
            if (runningPriority.compareTo(networkTask.getPriority()) < 0) {
                Log.debug("NetworkTaskExecutor", "[execute] need to promote priority");
                setRunningPriority(networkTask.getPriority());
                pauseRunningTasks();
            }

            Log.debug("NetworkTaskExecutor", "[execute] super.execute()");
            // Runs under the lock, so the new level and any pauses are in place before the task
            // reaches the queue.
            super.execute(networkTask);
        } finally {
            lock.unlock();
        }
        Log.debug("NetworkTaskExecutor", "[execute] end. r=" + r + ", runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
    }

    /**
     * Called with the lock held. Pauses each tracked task whose priority is below the new
     * runningPriority; those tasks then come back through afterExecute.
     */
    private void pauseRunningTasks() {
        Log.debug("NetworkTaskExecutor", "[pauseRunningTasks] start");
        for (Runnable r : runningTasks) {
            NetworkTask runningTask = (NetworkTask) r;
            TaskPriority priority = runningTask.getPriority();

            if (priority.compareTo(runningPriority) < 0) {
                runningTask.pause();
            }
        }
        Log.debug("NetworkTaskExecutor", "[pauseRunningTasks] end");
    }

    private void setRunningPriority(TaskPriority newPriority) {
        Log.debug("NetworkTaskExecutor", "[setRunningPriority] start. priority=" + newPriority);
        // The queue is updated before the field. Both run under the lock, so callers see them
        // change together.
        taskQueue.setPriority(newPriority);
        Log.debug("NetworkTaskExecutor", "[setRunningPriority] priority of queue updated");
        runningPriority = newPriority;
        Log.debug("NetworkTaskExecutor", "[setRunningPriority] end");
    }
}
