/*
 * Completes a settable length future from the outcome of a length lookup: a successful length is
 * passed on, with null turned into 0, and a failure becomes that future's exception.
 */
package com.pf.common.downloader;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

/**
 * Forwards the outcome of the length lookup into the manager's length future.
 */
final class PropagateSetForwardingFutureCallback implements FutureCallback<Integer> {

    private final MultiPartTaskManager manager;
    private final SettableFuture<Integer> lengthFuture;

    PropagateSetForwardingFutureCallback(MultiPartTaskManager manager, SettableFuture<Integer> lengthFuture) {
        this.manager = manager;
        this.lengthFuture = lengthFuture;
    }

    @Override
    public void onSuccess(Integer length) {
        // A null length is stored as 0, so readers of lengthFuture never get null.
        lengthFuture.set(length != null ? length : 0);
    }

    @Override
    public void onFailure(Throwable t) {
        lengthFuture.setException(t);
    }
}
