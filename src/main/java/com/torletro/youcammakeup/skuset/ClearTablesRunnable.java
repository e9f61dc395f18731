/*
 * Deletes every row from the SKU set, SKU set item and SKU set mapping tables of one database.
 * SkuSetUnit.evictAll hands this runnable to SqlUtils.runInTransaction, so the three deletes run
 * inside that helper's transaction.
 */
package com.torletro.youcammakeup.skuset;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemTable;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetMappingTable;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetTable;

final class ClearTablesRunnable implements Runnable {
    private final SQLiteDatabase database;

    private ClearTablesRunnable(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    public static Runnable create(SQLiteDatabase sQLiteDatabase) {
        return new ClearTablesRunnable(sQLiteDatabase);
    }

    @Override
    public void run() {
        SkuSetTable.deleteAll(this.database);
        SkuSetItemTable.deleteAll(this.database);
        SkuSetMappingTable.deleteAll(this.database);
    }
}
