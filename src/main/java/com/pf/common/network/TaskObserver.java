package com.pf.common.network;

/**
 * Told when a watched task was cancelled.
 */
public interface TaskObserver {
    void onCancelled();
}
