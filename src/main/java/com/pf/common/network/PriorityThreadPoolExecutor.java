/*
 * Thread pool that runs only NetworkTask instances and keeps a single running priority. A task
 * that ranks above that priority raises it, passes it to the queue and pauses lower-priority
 * running tasks. After each run, the priority is recomputed from the tasks still tracked, and a
 * paused task is resumed and offered back to the queue. The lock guards the priority and the
 * running set, so execute and afterExecute never interleave their updates.
 */
package com.pf.common.network;

import com.pf.common.utility.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Starts at LOW; execute raises it and afterExecute lowers it.
     */
    private NetworkTaskManager.TaskPriority runningPriority = NetworkTaskManager.TaskPriority.LOW;

    /** for {@linkplain #runningPriority} and {@linkplain #runningTasks} */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Tasks accepted by execute whose run has not ended for good; a paused task stays here because
     * it will run again.
     */
    private final Set<Runnable> runningTasks = new HashSet<>();

    private final TaskQueue taskQueue;

    /**
     * Each pool gets its own fresh queue, which the pool also keeps so it can change the queue's
     * priority and re-offer tasks.
     */
    public static PriorityThreadPoolExecutor create(
            int corePoolSize,
            int maxPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            ThreadFactory threadFactory) {
        return new PriorityThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                unit,
                new TaskQueue(),
                threadFactory);
    }

    private PriorityThreadPoolExecutor(
            int corePoolSize,
            int maxPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            TaskQueue taskQueue,
            ThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, taskQueue, threadFactory);

        this.taskQueue = taskQueue;
        // Sets the queue to the same starting priority as the pool.
        taskQueue.setPriority(runningPriority);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        Log.d("NetworkTaskExecutor", "[afterExecute] start. runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
        super.afterExecute(r, t);

        lock.lock();
        try {
            NetworkTask networkTask = (NetworkTask) r;
            // A paused task is not removed because it is re-queued below and is still pending.
            if (!networkTask.isPaused()) {
                Log.d("NetworkTaskExecutor", "[afterExecute] remove from runningTasks");
                runningTasks.remove(r);
            }

            Log.d("NetworkTaskExecutor", "[afterExecute] checking priority. runningTasks.size()=" + runningTasks.size());

            // Recomputes the priority. If any tracked task shares the current one, it stays;
            // otherwise it becomes the highest priority found, or LOW if none. Example: running
            // NORMAL with only LOW tasks left gives LOW; with no tasks left, it also drops to LOW.
            NetworkTaskManager.TaskPriority nextPriority = NetworkTaskManager.TaskPriority.LOW;
            boolean resetPriority = true;
            for(Runnable runningTasksRunnable : runningTasks) {
                NetworkTask runningTask = (NetworkTask) runningTasksRunnable;
                if (runningTask.getPriority() == runningPriority) {
                    Log.d("NetworkTaskExecutor", "[afterExecute] has same priority task");
                    resetPriority = false;
                } else {
                    Log.d("NetworkTaskExecutor", "[afterExecute] higher priority found");
                    if (nextPriority.compareTo(runningTask.getPriority()) <= 0) {
                        nextPriority = runningTask.getPriority();
                    }
                }
            }

            Log.d("NetworkTaskExecutor", "[afterExecute] resetPriority=" + resetPriority + ", nextPriority=" + nextPriority + ", runningPriority=" + runningPriority);

            if (resetPriority && nextPriority != runningPriority) {
                Log.d("NetworkTaskExecutor", "[afterExecute] update priority to " + nextPriority);
                setRunningPriority(nextPriority);
            }

            // The paused task is resumed and queued again while still tracked; if the queue
            // refuses it, the task is failed with a RejectedExecutionException instead of being
            // lost.
            if (networkTask.isPaused()) {
                Log.d("NetworkTaskExecutor", "[afterExecute] networkTask resume start");
                networkTask.resume();
                if (!taskQueue.offerTask(networkTask)) {
                    Log.d("NetworkTaskExecutor", "[afterExecute] networkTask offer failed");
                    networkTask.setException(new RejectedExecutionException("offer task queue failed"));
                }
                Log.d("NetworkTaskExecutor", "[afterExecute] networkTask resume end");
            }
        } finally {
            lock.unlock();
        }
        Log.d("NetworkTaskExecutor", "[afterExecute] end. runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
    }

    @Override
    public void execute(Runnable r) {

        Log.d("NetworkTaskExecutor", "[execute] start. r=" + r + ", runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());

        // Only NetworkTask is accepted because both execute and afterExecute read its priority and
        // pause state.
        if (!(r instanceof NetworkTask)) {
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }

        lock.lock();
        try {
            NetworkTask task = (NetworkTask) r;
            Log.d("NetworkTaskExecutor", "[execute] add to runningTasks");
            runningTasks.add(task);

            Log.d("NetworkTaskExecutor", "[execute] check priority. runningPriority=" + runningPriority + ", task.getPriority()=" + task.getPriority());

            // Promotes when the new task compares above the current priority. Example: running LOW
            // and a NORMAL task arrives, so the priority becomes NORMAL and running LOW tasks are
            // paused.
            if (runningPriority.compareTo(task.getPriority()) < 0) {
                Log.d("NetworkTaskExecutor", "[execute] need to promote priority");
                setRunningPriority(task.getPriority());
                pauseRunningTasks();
            }

            Log.d("NetworkTaskExecutor", "[execute] super.execute()");
            // Handed to the pool while still holding the lock, so the priority change and the
            // queueing are seen together by afterExecute.
            super.execute(task);
        } finally {
            lock.unlock();
        }

        Log.d("NetworkTaskExecutor", "[execute] end. r=" + r + ", runningTasks.size()=" + runningTasks.size() + ", taskQueue.size()=" + taskQueue.size());
    }

    /**
     * Note: should be protected by {@linkplain #lock}
     */
    private void pauseRunningTasks() {

        Log.d("NetworkTaskExecutor", "[pauseRunningTasks] start");

        // Caller must hold the lock. Only tasks below the new priority are paused, and they stay
        // in the set until afterExecute handles them.
        for(Runnable runnable : runningTasks) {
            NetworkTask runningTask = (NetworkTask) runnable;
            if (runningTask.getPriority().compareTo(runningPriority) < 0) {
                // Do NOT remove from here, need to wait task removed from working queue callback ->afterExecute
                runningTask.pause();
            }
        }

        Log.d("NetworkTaskExecutor", "[pauseRunningTasks] end");
    }

    /**
     * Note: should be protected by {@linkplain #lock}
     */
    private void setRunningPriority(NetworkTaskManager.TaskPriority priority) {
        Log.d("NetworkTaskExecutor", "[setRunningPriority] start. priority=" + priority);

        // Caller must hold the lock; the queue is told before the field changes.
        taskQueue.setPriority(priority);
        Log.d("NetworkTaskExecutor", "[setRunningPriority] priority of queue updated");
        runningPriority = priority;
        Log.d("NetworkTaskExecutor", "[setRunningPriority] end");
    }
}
