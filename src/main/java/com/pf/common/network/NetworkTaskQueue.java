/*
 * A ReentrantLock guards a PriorityQueue of entries stamped with a rising sequence number. offer
 * adds and signals, and the taking methods go through pollAllowed, which hands out the head only
 * if it meets the priority gate. Because the head is always the best entry, a head under the gate
 * means nothing may be taken, so workers block in take or poll until offer or setPriority signals.
 * size, remove and drainTo see every entry, gated or not.
 */
package com.pf.common.network;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded work queue of NetworkTasks for a thread pool. Higher priorities are handed out first,
 * in arrival order within one priority. Workers only take tasks at or above the queue's priority;
 * lower ones wait until setPriority lowers it again.
 */
class NetworkTaskQueue extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {

    /**
     * Pairs a task with the priority it had when queued and its arrival number.
     */
    private static final class Entry implements Comparable<Entry> {
        final Runnable task;
        final NetworkTaskManager.TaskPriority priority;
        final long order;

        Entry(Runnable task, NetworkTaskManager.TaskPriority priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            // Arguments reversed so HIGH sorts before LOW: a HIGH entry with order 7 comes before
            // a NORMAL one with order 5. Equal priorities fall back to the lower order, first in,
            // first out.
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition available = lock.newCondition();
    private final PriorityQueue<Entry> entries = new PriorityQueue<>();
    /**
     * Incremented under the lock, so order numbers follow insertion order.
     */
    private final AtomicLong nextOrder = new AtomicLong();
    /**
     * Starting at LOW lets every priority through until setPriority raises the gate.
     */
    private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOW;

    NetworkTaskQueue() {
    }

    private static NetworkTaskManager.TaskPriority priorityOf(Runnable r) {
        // Runnables that are not NetworkTasks are queued as NORMAL.
        return r instanceof NetworkTask ? ((NetworkTask<?>) r).getPriority() : NetworkTaskManager.TaskPriority.NORMAL;
    }

    /**
     * Sets the lowest priority workers may take and wakes waiting workers.
     */
    public void setPriority(NetworkTaskManager.TaskPriority priority) {
        lock.lock();
        try {
            this.priority = priority;
            // signalAll, not signal: lowering the gate can free several waiting workers at once.
            available.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public boolean offerTask(NetworkTask<?> task) {
        return offer(task);
    }

    @Override
    public boolean offer(Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            entries.add(new Entry(runnable, priorityOf(runnable), nextOrder.getAndIncrement()));
            // Every waiter rechecks the gate, so one that still can't take goes back to waiting.
            available.signalAll();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(Runnable runnable) {
        // Never blocks: the queue is unbounded and offer always returns true.
        offer(runnable);
    }

    @Override
    public boolean offer(Runnable runnable, long timeout, TimeUnit unit) {
        // The timeout is ignored for the same reason.
        return offer(runnable);
    }

    /**
     * Head that may be taken now, or null. Call with the lock held.
     */
    private Runnable pollAllowed() {
        Entry head = entries.peek();
        // With the gate at HIGH and a NORMAL head this returns null even though tasks are queued,
        // since no entry outranks the head.
        if (head == null || head.priority.compareTo(priority) < 0) {
            return null;
        }
        entries.poll();
        return head.task;
    }

    @Override
    public Runnable take() throws InterruptedException {
        // lockInterruptibly lets a shutting-down pool interrupt a worker still waiting for the
        // lock.
        lock.lockInterruptibly();
        try {
            Runnable r;
            // A loop, not an if: a woken worker may find the head taken by another or still under
            // the gate.
            while ((r = pollAllowed()) == null) {
                available.await();
            }
            return r;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            Runnable r;
            while ((r = pollAllowed()) == null) {
                if (nanos <= 0) {
                    return null;
                }
                // awaitNanos returns the time left, so repeated wakeups don't stretch the total
                // wait; a timeout of 0 returns null at once when nothing is allowed.
                nanos = available.awaitNanos(nanos);
            }
            return r;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable poll() {
        lock.lock();
        try {
            return pollAllowed();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable peek() {
        lock.lock();
        try {
            Entry head = entries.peek();
            // Same gate as pollAllowed, so peek and poll agree.
            return head == null || head.priority.compareTo(priority) < 0 ? null : head.task;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            // Counts gated entries too, so size can be above zero while poll returns null.
            return entries.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                // Matches by equals and removes only the first match.
                if (it.next().task.equals(o)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drains every task, whatever its priority (used when the pool shuts down).
     */
    @Override
    public int drainTo(Collection<? super Runnable> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super Runnable> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements && !entries.isEmpty()) {
                c.add(entries.poll().task);
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Iterates over a snapshot.
     */
    @Override
    public Iterator<Runnable> iterator() {
        lock.lock();
        try {
            List<Runnable> copy = new ArrayList<>(entries.size());
            for (Entry e : entries) {
                copy.add(e.task);
            }
            // The snapshot is in heap order, not the order tasks are handed out.
            return copy.iterator();
        } finally {
            lock.unlock();
        }
    }
}
