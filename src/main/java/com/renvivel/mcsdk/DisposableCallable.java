/*
 * Defers disposing a captured Disposable until call runs and returns whatever
 * ApplyEffectUtility.dispose gives back, so a Callable-based source can do the cleanup lazily.
 */
package com.renvivel.mcsdk;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

final class DisposableCallable implements Callable {

    private final Disposable disposable;

    private DisposableCallable(Disposable disposable) {
        this.disposable = disposable;
    }

    public static Callable create(Disposable disposable) {
        return new DisposableCallable(disposable);
    }

    @Override
    public Object call() {
        return ApplyEffectUtility.dispose(disposable);
    }
}
