/*
 * StringFetcher that never touches the network and yields an already completed empty string.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

final class ImmediateEmptyStringProvider implements StringFetcher {
    @Override
    public ListenableFuture<String> fetch(NetworkTaskManager.FutureInitializer submitter) {
        // The submitter is ignored; callers get a done future with no task run.
        return Futures.immediateFuture("");
    }
}
