package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;

import com.renvivel.mcsdk.Cancelable;
import com.pf.common.check.Checks;
import com.pf.common.network.DownloadTask;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link Cancelable} handed back by the handlers. The work it stands for checks it between
 * steps ({@link #throwIfCanceled()}), and the downloads started for it are canceled with it.
 */
public class CancelableTask implements Cancelable, DownloadSession {

    private static final String TAG = "CancelableTask";

    /** Returned when no work was started. It is never canceled and keeps nothing. */
    public static final CancelableTask NONE = new CancelableTask(false);

    /** Same as {@link #NONE}. */
    public static final CancelableTask EMPTY = NONE;

    private final boolean cancelable;
    /** Guarded by this. */
    private boolean canceled;
    /** Guarded by this; emptied when canceled. */
    private final List<DownloadTask> downloads = new ArrayList<>();

    public CancelableTask() {
        this(true);
    }

    /**
     * @param cancelable false for an inert instance, on which cancel does nothing.
     */
    CancelableTask(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void cancel() {
        if (!cancelable) {
            return;
        }
        List<DownloadTask> toCancel;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            toCancel = new ArrayList<>(downloads);
            downloads.clear();
        }
        Log.d(TAG, "cancel, downloads=" + toCancel.size());
        for (DownloadTask download : toCancel) {
            cancelQuietly(download);
        }
        onCanceled();
    }

    /**
     * Called once, after the first cancel, outside the lock.
     */
    protected void onCanceled() {
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }

    /**
     * @throws SkipCallbackException when this task has been canceled.
     */
    public void throwIfCanceled() {
        if (isCanceled()) {
            throw new SkipCallbackException("Task had been canceled.");
        }
    }

    @Override
    public void checkCancelled() {
        throwIfCanceled();
    }

    @Override
    public void ensureActive() {
        throwIfCanceled();
    }

    @Override
    public void track(@NonNull List<? extends DownloadTask> tasks) {
        Checks.checkNotNull(tasks, "tasks can't be null");
        if (!cancelable) {
            return;
        }
        synchronized (this) {
            if (!canceled) {
                downloads.addAll(tasks);
                return;
            }
        }
        for (DownloadTask download : tasks) {
            cancelQuietly(download);
        }
    }

    private static void cancelQuietly(DownloadTask download) {
        try {
            download.cancel();
        } catch (Throwable t) {
            Log.w(TAG, "cancel download failed", t);
        }
    }
}
