/*
 * Shared stateless action that logs the end of getSkuSetIdListFromServer. Attached through
 * doFinally, it runs whether the server query succeeds, fails or is disposed.
 */
package com.torletro.youcammakeup.skuset;

import com.pf.common.utility.Log;

import io.reactivex.functions.Action;

final class LogServerEndAction implements Action {
    private static final LogServerEndAction INSTANCE = new LogServerEndAction();

    private LogServerEndAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        Log.info("SkuSetUnit", "[getSkuSetIDListFromServer] end");
    }
}
