package com.torletro.youcammakeup.database.ymk.pattern;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.InQuery;
import com.pf.ymk.template.Contract;

import java.util.List;

/**
 * The links between patterns and palettes in the PatternPaletteInfo table, followed in either
 * direction.
 */
public final class PatternPaletteInfoDao {
    private static final String TABLE = Contract.PatternPaletteInfoTable.TABLE_NAME;
    private static final String PATTERN = Contract.PatternPaletteInfoTable.PATTERN_GUID;
    private static final String PALETTE = Contract.PatternPaletteInfoTable.PALETTE_GUID;

    private PatternPaletteInfoDao() {
    }

    /**
     * The palettes bound to any of the patterns.
     */
    public static List<String> getPaletteIds(SQLiteDatabase db, List<String> patternIds) {
        return InQuery.distinct(db, TABLE, PALETTE, PATTERN, patternIds);
    }

    /**
     * The patterns bound to any of the palettes.
     */
    public static List<String> getPatternIds(SQLiteDatabase db, List<String> paletteIds) {
        return InQuery.distinct(db, TABLE, PATTERN, PALETTE, paletteIds);
    }

    /**
     * The patterns related to the palettes (those bound to any of them).
     */
    public static Iterable<String> getRelativePatternIds(SQLiteDatabase db, List<String> paletteIds) {
        return getPatternIds(db, paletteIds);
    }

    /**
     * The palettes related to the patterns (those bound to any of them).
     */
    public static Iterable<String> getRelativePaletteIds(SQLiteDatabase db, List<String> patternIds) {
        return getPaletteIds(db, patternIds);
    }
}
