/*
 * Passes the notifier's result and the stored index to the outer object's result listener; the
 * result is read when run() executes, not when the callback is built.
 */
package com.pf.makeupcam.camera;

class PendingCallback implements Runnable {
    final ApplyEffectCtrl.ResultNotifier owner;
    final int index;

    PendingCallback(ApplyEffectCtrl.ResultNotifier owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        owner.outer.resultListener.onResult(owner.result, index);
    }
}
