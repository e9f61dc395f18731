package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;

import com.pf.common.check.Checks;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * A {@link CancelableTask} that also disposes the Rx subscriptions added to it when it is
 * canceled.
 */
public class DisposableCancelable extends CancelableTask {

    /** Returned when nothing was started. It is never canceled and keeps nothing. */
    public static final DisposableCancelable NOP = new DisposableCancelable(false);

    private final CompositeDisposable disposables = new CompositeDisposable();

    public DisposableCancelable() {
        super(true);
    }

    private DisposableCancelable(boolean cancelable) {
        super(cancelable);
    }

    /**
     * Adds the subscriptions to dispose on cancel. On a canceled instance they are disposed at
     * once; on {@link #NOP} they are left alone.
     */
    public void addDisposables(@NonNull List<Disposable> toAdd) {
        Checks.checkNotNull(toAdd, "disposables can't be null");
        if (this == NOP) {
            return;
        }
        // A disposed CompositeDisposable disposes what is added to it.
        disposables.addAll(toAdd.toArray(new Disposable[0]));
    }

    @Override
    protected void onCanceled() {
        disposables.dispose();
    }
}
