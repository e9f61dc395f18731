/*
 * Saves one ProcessResult into the writable database when called and returns that same result, so
 * it can feed the next step of a chain.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;

import java.util.concurrent.Callable;

final class TemplateSaveCallable implements Callable {
    final TemplateUtils.ProcessResult result;

    TemplateSaveCallable(TemplateUtils.ProcessResult result) {
        this.result = result;
    }

    @Override
    public Object call() {
        return this.getResult();
    }

    public TemplateUtils.ProcessResult getResult() {
        // The database is fetched at call time, on whichever thread runs the callable, not at
        // construction.
        SQLiteDatabase db1 = YmkDatabase.getWritableDatabase2();
        TemplateUtils.ProcessResult processResult = result;
        TemplateUtils.saveProcessResult(db1, processResult);
        return processResult;
    }
}
