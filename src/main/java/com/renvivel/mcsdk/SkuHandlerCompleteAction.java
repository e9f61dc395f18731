/*
 * RxJava Action whose run calls onComplete on the DeleteSkusCallback passed to create. Each
 * instance is bound to one callback and holds no other state.
 */
package com.renvivel.mcsdk;

import io.reactivex.functions.Action;

final class SkuHandlerCompleteAction implements Action {
    private final SkuHandler.DeleteSkusCallback callback;

    private SkuHandlerCompleteAction(SkuHandler.DeleteSkusCallback callback) {
        this.callback = callback;
    }

    public static Action create(SkuHandler.DeleteSkusCallback callback) {
        return new SkuHandlerCompleteAction(callback);
    }

    @Override
    public void run() {
        callback.onComplete();
    }
}
