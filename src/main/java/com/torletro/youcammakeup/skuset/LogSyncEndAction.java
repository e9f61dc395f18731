/*
 * Shared stateless action that logs the end of queryAndSyncToDB. doFinally runs it after that
 * Single succeeds, fails or is disposed.
 */
package com.torletro.youcammakeup.skuset;

import com.pf.common.utility.Log;

import io.reactivex.functions.Action;

final class LogSyncEndAction implements Action {
    private static final LogSyncEndAction INSTANCE = new LogSyncEndAction();

    private LogSyncEndAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        Log.info("SkuSetUnit", "[queryAndSyncToDB] end");
    }
}
