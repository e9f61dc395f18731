/*
 * Runs download tasks on a fixed-size ThreadPoolExecutor whose queue is a PriorityBlockingQueue
 * ordered by compareTasks. Tasks whose key equals the prioritized key come first, and ties go by
 * getOrder(). beforeExecute and afterExecute keep a set of running tasks, so removeTasks can both
 * pull a key's queued tasks and pause its running ones. prioritize re-sorts by draining and
 * re-adding the queue, because a priority queue does not reorder entries whose ranking changed.
 * Every queued Runnable must be a Task, since the comparator and hooks cast to it.
 */
package com.pf.common.downloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool of the multi-part downloader. Queued tasks run in order of their key's
 * prioritization (the last prioritized key first), then by Task.getOrder().
 */
final class TaskThreadPool extends ThreadPoolExecutor {

    private final Object lock = new Object();
    private final Set<Task> running = Collections.newSetFromMap(new ConcurrentHashMap<Task, Boolean>());
    private final PriorityBlockingQueue<Runnable> queue;
    private volatile Object prioritizedKey;

    private TaskThreadPool(int poolSize, PriorityBlockingQueue<Runnable> queue, ThreadFactory threadFactory) {
        // Core and maximum sizes are equal, so the pool never grows past poolSize; with core
        // timeout allowed below, idle threads end after one minute.
        super(poolSize, poolSize, 1, TimeUnit.MINUTES, queue, threadFactory);
        this.queue = queue;
        allowCoreThreadTimeOut(true);
    }

    static TaskThreadPool create(int poolSize, ThreadFactory threadFactory) {
        // The comparator must exist before the constructor runs yet needs the pool, so it reaches
        // the pool through a one-slot array filled right after construction.
        final TaskThreadPool[] self = new TaskThreadPool[1];
        Comparator<Runnable> order = (a, b) -> self[0].compareTasks(a, b);
        TaskThreadPool pool = new TaskThreadPool(poolSize, new PriorityBlockingQueue<Runnable>(11, order), threadFactory);
        self[0] = pool;
        return pool;
    }

    private int compareTasks(Runnable a, Runnable b) {
        Task ta = (Task) a;
        Task tb = (Task) b;
        // prioritizedKey is read once, so both tasks are judged against the same key even while
        // prioritize changes it.
        Object key = prioritizedKey;
        boolean pa = key != null && key.equals(ta.getKey());
        boolean pb = key != null && key.equals(tb.getKey());
        if (pa != pb) {
            return pa ? -1 : 1;
        }
        return Long.compare(ta.getOrder(), tb.getOrder());
    }

    /**
     * Guards the managers' task lists together with submissions to this pool.
     */
    Object getLock() {
        return lock;
    }

    void execute(Task task) {
        super.execute(task);
    }

    void executeAll(Collection<Runnable> runnables) {
        synchronized (lock) {
            for (Runnable runnable : runnables) {
                super.execute(runnable);
            }
        }
    }

    /**
     * Moves the queued tasks of key ahead of the others.
     */
    void prioritize(Object key) {
        synchronized (lock) {
            prioritizedKey = key;
            List<Runnable> queued = new ArrayList<>();
            queue.drainTo(queued);
            queue.addAll(queued);
        }
    }

    /**
     * Takes the tasks of key out of the pool: queued ones are removed, running ones are paused
     * (and waited for). Returns those that still have to run.
     */
    Collection<Runnable> removeTasks(Object key) {
        List<Runnable> removed = new ArrayList<>();
        synchronized (lock) {
            Iterator<Runnable> it = queue.iterator();
            List<Runnable> matching = new ArrayList<>();
            while (it.hasNext()) {
                Runnable r = it.next();
                if (key.equals(((Task) r).getKey())) {
                    matching.add(r);
                }
            }
            for (Runnable r : matching) {
                // A false from remove means a worker took the task after the scan, so only tasks
                // really taken out are returned.
                if (queue.remove(r)) {
                    removed.add(r);
                }
            }
        }
        // Running tasks are scanned outside the lock, on a copy of the set. Each matching task is
        // paused and waited for, and it is returned only when wasPaused reports that it stopped
        // before finishing.
        for (Task task : new ArrayList<>(running)) {
            if (key.equals(task.getKey())) {
                task.pause();
                task.waitForLock();
                if (task.wasPaused()) {
                    removed.add(task);
                }
            }
        }
        return removed;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        running.add((Task) r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        running.remove(r);
        super.afterExecute(r, t);
    }
}
