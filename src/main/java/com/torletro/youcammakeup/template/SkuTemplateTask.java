/*
 * Defers TemplateUtils.installSkuTemplate for one SKU, database, zip and GUID until run, so the
 * install can be queued as a Runnable; instances come only from create.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

final class SkuTemplateTask implements Runnable {
    private final String sku;
    private final SQLiteDatabase database;
    private final File zip;
    private final String guid;

    private SkuTemplateTask(String sku, SQLiteDatabase database, File zip, String guid) {
        this.sku = sku;
        this.database = database;
        this.zip = zip;
        this.guid = guid;
    }

    public static Runnable create(String sku, SQLiteDatabase database, File zip, String guid) {
        return new SkuTemplateTask(sku, database, zip, guid);
    }

    @Override
    public void run() {
        TemplateUtils.installSkuTemplate(sku, database, zip, guid);
    }
}
