package com.torletro.youcammakeup.database.ymk.skuset;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The SkuSetSupportedPattern table: the patterns of each set.
 */
public final class SupportedPatternDao {
    private SupportedPatternDao() {
    }

    /**
     * The set's patterns in the order they were stored.
     */
    public static List<SupportedPattern> getBySkuSetId(SQLiteDatabase db, String skuSetId) {
        ImmutableList.Builder<SupportedPattern> patterns = ImmutableList.builder();
        try (Cursor c = db.query(SupportedPattern.TABLE, null, SupportedPattern.SKU_SET_ID + "=?", new String[]{skuSetId},
                null, null, null)) {
            while (c.moveToNext()) {
                patterns.add(SupportedPattern.fromCursor(c));
            }
        }
        return patterns.build();
    }

    /**
     * Writes the pattern, replacing the stored one of the same set and pattern.
     */
    public static boolean insert(SQLiteDatabase db, SupportedPattern pattern) {
        return db.insert(DatabaseOpenHelper.qualifyTableName(db, SupportedPattern.TABLE), null,
                pattern.toContentValues()) >= 0;
    }

    public static int deleteBySkuSetId(SQLiteDatabase db, String skuSetId) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, SupportedPattern.TABLE),
                SupportedPattern.SKU_SET_ID + "=?", new String[]{skuSetId});
    }
}
