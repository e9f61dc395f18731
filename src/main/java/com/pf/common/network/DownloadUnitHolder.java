package com.pf.common.network;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of running downloads by key, so a second request for the same item can find the running
 * one. A BaseDownloadTask leaves the registry when it is done.
 */
public enum DownloadUnitHolder {
    INSTANCE;

    private final ConcurrentMap<Downloads.Key, DownloadTask> tasks = new ConcurrentHashMap<>();

    public void register(Downloads.Key key, final DownloadTask task) {
        final Downloads.Key k = key != null ? key : DownloadKey.DEFAULT;
        tasks.put(k, task);
        if (task instanceof BaseDownloadTask) {
            ((BaseDownloadTask) task).getResultFuture().addListener(() -> tasks.remove(k, task),
                    MoreExecutors.directExecutor());
        }
    }

    /**
     * The running task of this key, or null.
     */
    public DownloadTask get(Downloads.Key key) {
        return key == null ? null : tasks.get(key);
    }

    public void unregister(Downloads.Key key) {
        if (key != null) {
            tasks.remove(key);
        }
    }
}
