package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.check.Checks;
import com.pf.common.utility.Log;

/**
 * A prioritized unit of network work run by NetworkTaskExecutor. A running task can be paused when
 * a higher-priority task arrives: it then stops at its next throwIfPaused(), and the executor puts
 * it back in the queue to run again from the start. The result goes to getFuture().
 */
public abstract class NetworkTask<Result> implements Runnable {

    /**
     * Thrown by throwIfPaused() to leave runImpl() when a pause was requested.
     */
    public static class AbortByPausedException extends RuntimeException {
        public AbortByPausedException() {
            super("Task paused");
        }
    }

    private final NetworkTaskManager.TaskPriority priority;
    private final SettableFuture<Result> future = SettableFuture.create();
    private volatile boolean pauseRequested;
    private volatile boolean paused;

    protected NetworkTask() {
        this(NetworkTaskManager.TaskPriority.NORMAL);
    }

    protected NetworkTask(NetworkTaskManager.TaskPriority priority) {
        this.priority = Checks.requireNonNull(priority, "priority can't be null");
    }

    @Override
    public final void run() {
        // A finished or cancelled task does nothing when it runs again.
        if (future.isDone()) {
            return;
        }
        paused = false;
        try {
            future.set(runImpl());
        } catch (Throwable t) {
            if (isPauseAbort(t)) {
                Log.d("NetworkTask", "[run] paused. task=" + this);
                paused = true;
            } else {
                future.setException(t);
            }
        }
    }

    private static boolean isPauseAbort(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof AbortByPausedException) {
                return true;
            }
            if (cause.getCause() == cause) {
                break;
            }
        }
        return false;
    }

    protected abstract Result runImpl();

    public final NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    /**
     * Asks a running task to stop at its next throwIfPaused().
     */
    public final void pause() {
        pauseRequested = true;
    }

    /**
     * Clears the pause so the task can run again.
     */
    public final void resume() {
        pauseRequested = false;
        paused = false;
    }

    /**
     * True when the last run ended because of a pause, so the task still has to run.
     */
    public final boolean isPaused() {
        return paused;
    }

    public final void throwIfPaused() {
        if (pauseRequested) {
            throw new AbortByPausedException();
        }
    }

    public final void setException(Throwable t) {
        future.setException(t);
    }

    public final ListenableFuture<Result> getFuture() {
        return future;
    }

    final SettableFuture<Result> getSettableFuture() {
        return future;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{priority=" + priority + "}";
    }
}
