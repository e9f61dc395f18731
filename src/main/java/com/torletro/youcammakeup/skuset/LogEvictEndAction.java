/*
 * Shared stateless action that logs the end marker of syncSkuSetList. SkuSetUnit attaches it with
 * doFinally, so it runs on success, error or disposal.
 */
package com.torletro.youcammakeup.skuset;

import com.pf.common.utility.Log;

import io.reactivex.functions.Action;

final class LogEvictEndAction implements Action {
    private static final LogEvictEndAction INSTANCE = new LogEvictEndAction();

    private LogEvictEndAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        Log.info("SkuSetUnit", "[querySkuSetListAndInsertToDB] end");
    }
}
