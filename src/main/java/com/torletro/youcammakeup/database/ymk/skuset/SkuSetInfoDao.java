package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the set row of a SKU set.
 */
public final class SkuSetInfoDao {
    private SkuSetInfoDao() {
    }

    public static int delete(SQLiteDatabase db, String skuSetId) {
        return SkuSetDao.delete(db, skuSetId);
    }
}
