/*
 * Static access to the SkuSet table. Every read goes through the private query, which maps each
 * cursor row with SkuSet.fromCursor into an immutable list. Writes, deletes and updates pass the
 * table name through DatabaseOpenHelper.qualifyTableName. querySkuIds reads the SkuSetItem table
 * instead, collecting the SKU guids of one set through InQuery.distinct.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.InQuery;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SkuSet table: one row per SKU set.
 */
public final class SkuSetDao {
    private SkuSetDao() {
    }

    public static Optional<SkuSet> query(SQLiteDatabase db, String skuSetId) {
        List<SkuSet> sets = query(db, SkuSet.ID + "=?", new String[]{skuSetId}, DatabaseConstants.SINGLE_ROW_LIMIT);
        // Absent when no row has the id; otherwise the single row that the limit allows.
        return sets.isEmpty() ? Optional.<SkuSet>absent() : Optional.of(sets.get(0));
    }

    /**
     * The stored sets among the ids, in the order of the ids; ids not stored are left out.
     */
    public static List<SkuSet> queryList(SQLiteDatabase db, List<String> skuSetIds) {
        Map<String, SkuSet> byId = new HashMap<>();
        // Chunks of 500 keep each statement's bound-argument count small: 1200 ids run as 500, 500
        // and 200. An empty list runs no query at all.
        for (List<String> chunk : Iterables.partition(skuSetIds, 500)) {
            for (SkuSet set : query(db, SkuSet.ID + " IN (" + InQuery.placeholders(chunk.size()) + ")",
                    chunk.toArray(new String[0]), null)) {
                byId.put(set.getGuid(), set);
            }
        }
        ImmutableList.Builder<SkuSet> result = ImmutableList.builder();
        // Output follows the input order, and a duplicated input id yields the set twice, since
        // each id is looked up again.
        for (String id : skuSetIds) {
            SkuSet set = byId.get(id);
            if (set != null) {
                result.add(set);
            }
        }
        return result.build();
    }

    /**
     * Every stored set by id, in a map the caller may change.
     */
    public static Map<String, SkuSet> queryAllAsMap(SQLiteDatabase db) {
        // A plain HashMap keyed by guid, so iteration order is unspecified.
        Map<String, SkuSet> map = new HashMap<>();
        for (SkuSet set : query(db, null, null, null)) {
            map.put(set.getGuid(), set);
        }
        return map;
    }

    /**
     * The guids of the SKUs of the set's items, each once.
     */
    public static List<String> querySkuIds(SQLiteDatabase db, String skuSetId) {
        return InQuery.distinct(db, SkuSetItem.TABLE, SkuSetItem.SKU_GUID, SkuSetItem.SKU_SET_ID,
                Collections.singletonList(skuSetId));
    }

    /**
     * Writes the set, replacing the stored one of the same id.
     */
    public static boolean insert(SQLiteDatabase db, SkuSet skuSet) {
        // CONFLICT_REPLACE drops any row whose unique key clashes before writing.
        // insertWithOnConflict returns -1 on error, which gives false here.
        return db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, SkuSet.TABLE), null,
                skuSet.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public static int delete(SQLiteDatabase db, String skuSetId) {
        // Returns the number of rows deleted, 0 when the id is not stored.
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, SkuSet.TABLE), SkuSet.ID + "=?", new String[]{skuSetId});
    }

    /**
     * Clears the live-share flag of the sets.
     */
    public static void resetLiveShare(SQLiteDatabase db, List<String> skuSetIds) {
        for (String id : skuSetIds) {
            // One query per id. Ids that are not stored, or whose flag is already false, cause no
            // write.
            Optional<SkuSet> set = query(db, id);
            if (set.isPresent() && set.get().isLiveShare()) {
                ContentValues values = new ContentValues();
                // Only the Metadata column is rewritten, and it keeps the stored Info texts.
                values.put(SkuSet.METADATA, SkuSet.metadataJson(set.get().getInfo(), false));
                db.update(DatabaseOpenHelper.qualifyTableName(db, SkuSet.TABLE), values, SkuSet.ID + "=?", new String[]{id});
            }
        }
    }

    private static List<SkuSet> query(SQLiteDatabase db, String selection, String[] args, String limit) {
        ImmutableList.Builder<SkuSet> sets = ImmutableList.builder();
        // A null projection fetches all columns, which fromCursor needs, and try-with-resources
        // closes the cursor even when a row fails to map.
        try (Cursor c = db.query(SkuSet.TABLE, null, selection, args, null, null, null, limit)) {
            while (c.moveToNext()) {
                sets.add(SkuSet.fromCursor(c));
            }
        }
        return sets.build();
    }
}
