package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the details (supported patterns) of a SKU set.
 */
public final class SkuSetDetailDao {
    private SkuSetDetailDao() {
    }

    public static int delete(SQLiteDatabase db, String skuSetId) {
        return SupportedPatternDao.deleteBySkuSetId(db, skuSetId);
    }
}
