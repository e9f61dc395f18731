package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Loads a string result, running any request it needs through the submitter.
 */
public interface ResultProvider {
    ListenableFuture<String> load(@NonNull NetworkTaskManager.TaskSubmitter submitter);
}
