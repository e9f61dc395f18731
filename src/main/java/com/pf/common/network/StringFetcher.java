package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Fetches a string, starting any request it needs through the initializer.
 */
public interface StringFetcher {
    ListenableFuture<String> fetch(NetworkTaskManager.FutureInitializer submitter);
}
