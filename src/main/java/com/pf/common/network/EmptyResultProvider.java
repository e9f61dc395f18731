/*
 * A ResultProvider that completes at once with an empty string and never submits anything through
 * the submitter it is given.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

final class EmptyResultProvider implements ResultProvider {

    @Override
    public ListenableFuture<String> load(@NonNull NetworkTaskManager.TaskSubmitter submitter) {
        return Futures.immediateFuture("");
    }
}
