package com.torletro.youcammakeup.database.ymk.pattern;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.InQuery;
import com.pf.ymk.template.Contract;

import java.util.List;

/**
 * The SKU side of the PatternInfo table: which patterns a SKU brought, and deleting them.
 */
public final class PatternInfoDao {
    private static final String TABLE = Contract.PatternInfoTable.TABLE_NAME;
    private static final String GUID = Contract.PatternInfoTable.GUID;
    private static final String SKU_GUID = Contract.PatternInfoTable.SKU_GUID;

    private PatternInfoDao() {
    }

    /**
     * Deletes the patterns (and their masks) from the live database.
     */
    public static void delete(SQLiteDatabase db, List<String> patternIds) {
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, TABLE), GUID, patternIds);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, Contract.MaskInfoTable.TABLE_NAME),
                Contract.MaskInfoTable.PATTERN_GUID, patternIds);
    }

    /**
     * The SKUs the patterns belong to.
     */
    public static List<String> getSkuIds(SQLiteDatabase db, List<String> patternIds) {
        return InQuery.distinct(db, TABLE, SKU_GUID, GUID, patternIds);
    }

    /**
     * The patterns of the SKUs.
     */
    public static Iterable<String> getIdsBySkuId(SQLiteDatabase db, List<String> skuIds) {
        return InQuery.distinct(db, TABLE, GUID, SKU_GUID, skuIds);
    }

    /**
     * The SKU patterns that came with the app (the built-in database's rows); they can't be removed.
     * Empty on a connection without the built-in database attached.
     */
    public static List<String> getNotRemovablePatternIds(SQLiteDatabase db) {
        return InQuery.builtInSkuIds(db, TABLE, GUID, SKU_GUID);
    }
}
