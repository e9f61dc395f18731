package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The SkuSetItem table: the SKU items of each set.
 */
public final class SkuSetItemDao {
    private SkuSetItemDao() {
    }

    /**
     * The set's items in the order they were stored.
     */
    public static List<SkuSetItem> getBySkuSetId(SQLiteDatabase db, String skuSetId) {
        ImmutableList.Builder<SkuSetItem> items = ImmutableList.builder();
        try (Cursor c = db.query(SkuSetItem.TABLE, null, SkuSetItem.SKU_SET_ID + "=?", new String[]{skuSetId},
                null, null, null)) {
            while (c.moveToNext()) {
                items.add(SkuSetItem.fromCursor(c));
            }
        }
        return items.build();
    }

    /**
     * Writes the item, replacing the stored one of the same set, SKU and item.
     */
    public static boolean insert(SQLiteDatabase db, SkuSetItem item) {
        return db.insert(DatabaseOpenHelper.qualifyTableName(db, SkuSetItem.TABLE), null, item.toContentValues()) >= 0;
    }

    public static int deleteBySkuSetId(SQLiteDatabase db, String skuSetId) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, SkuSetItem.TABLE), SkuSetItem.SKU_SET_ID + "=?",
                new String[]{skuSetId});
    }

    public static int delete(SQLiteDatabase db, String skuSetId) {
        return deleteBySkuSetId(db, skuSetId);
    }
}
