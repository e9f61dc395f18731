/*
 * Saves a ProcessResult through TemplateUtils.saveProcessResult into the database given at
 * construction, deferred until run.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;

final class TemplateSaveTask implements Runnable {
    final SQLiteDatabase database;
    final TemplateUtils.ProcessResult result;

    TemplateSaveTask(SQLiteDatabase database, TemplateUtils.ProcessResult result) {
        this.database = database;
        this.result = result;
    }

    @Override
    public void run() {
        TemplateUtils.saveProcessResult(database, result);
    }
}
