package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

/**
 * RxJava's global error handler for the SDK: errors no stream can take any more (e.g. after the
 * subscriber was disposed) are logged instead of crashing the app.
 */
public final class ErrorHandler implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        Throwable error = throwable instanceof UndeliverableException && throwable.getCause() != null
                ? throwable.getCause() : throwable;
        Log.w("RxErrorHandler", "Undeliverable error", error);
    }
}
