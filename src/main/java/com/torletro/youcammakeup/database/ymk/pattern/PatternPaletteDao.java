package com.torletro.youcammakeup.database.ymk.pattern;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.Contract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the pattern/palette bindings (PatternPaletteInfo rows). Rows are returned in insertion
 * order.
 */
public final class PatternPaletteDao {
    private static final String TAG = "PatternPaletteDao";
    private static final String TABLE = Contract.PatternPaletteInfoTable.TABLE_NAME;
    private static final String PATTERN = Contract.PatternPaletteInfoTable.PATTERN_GUID;
    private static final String PALETTE = Contract.PatternPaletteInfoTable.PALETTE_GUID;
    private static final String COLOR_INDEX = Contract.PatternPaletteInfoTable.PALETTE_COLOR_INDEX;
    private static final String SOURCE = Contract.PatternPaletteInfoTable.SOURCE;

    private PatternPaletteDao() {
    }

    /**
     * The first binding of the palette and the pattern.
     */
    public static Optional<PatternPaletteInfo> find(SQLiteDatabase db, String paletteGuid, String patternGuid) {
        List<PatternPaletteInfo> infos = query(db, PALETTE + "=? AND " + PATTERN + "=?",
                new String[]{paletteGuid, patternGuid}, "1");
        return infos.isEmpty() ? Optional.<PatternPaletteInfo>absent() : Optional.of(infos.get(0));
    }

    /**
     * The binding of the palette and the pattern that uses exactly these palette colors (as
     * stored, for example "0, 2"), or null.
     */
    public static PatternPaletteInfo findInfo(SQLiteDatabase db, String paletteGuid, String patternGuid, String colorIndexes) {
        List<PatternPaletteInfo> infos = query(db, PALETTE + "=? AND " + PATTERN + "=? AND " + COLOR_INDEX + "=?",
                new String[]{paletteGuid, patternGuid, colorIndexes == null ? "" : colorIndexes}, "1");
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * The patterns bound to the palette; a null source type means any source.
     */
    public static List<String> getPatternGuids(SQLiteDatabase db, String paletteGuid, YMKPrimitiveData.SourceType sourceType) {
        return distinct(db, PATTERN, PALETTE, paletteGuid, sourceType);
    }

    /**
     * The palettes bound to the pattern; a null source type means any source.
     */
    public static List<String> getGuids(SQLiteDatabase db, String patternGuid, YMKPrimitiveData.SourceType sourceType) {
        return distinct(db, PALETTE, PATTERN, patternGuid, sourceType);
    }

    /**
     * The bindings of the palette, at most limit rows (null: all).
     */
    public static List<PatternPaletteInfo> queryInfos(SQLiteDatabase db, String paletteGuid, String limit) {
        return query(db, PALETTE + "=?", new String[]{paletteGuid}, limit);
    }

    /**
     * The bindings of the palette that use exactly these palette colors, at most limit rows.
     */
    public static List<PatternPaletteInfo> queryInfosByColors(SQLiteDatabase db, String paletteGuid, String colorIndexes,
                                                              String limit) {
        return query(db, PALETTE + "=? AND " + COLOR_INDEX + "=?", new String[]{paletteGuid, colorIndexes}, limit);
    }

    /**
     * The mask and line values of the binding of the palette and the pattern; a missing binding
     * gives the "unset" values, never null.
     */
    public static PatternPaletteInfo.Attributes getAttributes(SQLiteDatabase db, String paletteGuid, String patternGuid) {
        Optional<PatternPaletteInfo> info = find(db, paletteGuid, patternGuid);
        return new PatternPaletteInfo.Attributes(info.isPresent() ? info.get().getExtra() : PatternPaletteInfo.DEFAULT_EXTRA);
    }

    private static List<String> distinct(SQLiteDatabase db, String resultColumn, String keyColumn, String key,
                                         YMKPrimitiveData.SourceType sourceType) {
        String selection = keyColumn + "=?";
        String[] args = new String[]{key};
        if (sourceType != null) {
            selection += " AND " + SOURCE + "=?";
            args = new String[]{key, sourceType.name()};
        }
        Set<String> result = new LinkedHashSet<>();
        try (Cursor c = db.query(TABLE, new String[]{resultColumn}, selection, args, null, null, "_id")) {
            while (c.moveToNext()) {
                String value = c.getString(0);
                if (value != null && !value.isEmpty()) {
                    result.add(value);
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, "distinct " + resultColumn + " of " + key, t);
        }
        return new ArrayList<>(result);
    }

    private static List<PatternPaletteInfo> query(SQLiteDatabase db, String selection, String[] args, String limit) {
        ImmutableList.Builder<PatternPaletteInfo> infos = ImmutableList.builder();
        try (Cursor c = db.query(TABLE, Contract.PatternPaletteInfoTable.columns(), selection, args, null, null, "_id", limit)) {
            while (c.moveToNext()) {
                infos.add(PatternPaletteInfo.fromCursor(c));
            }
        } catch (Throwable t) {
            Log.d(TAG, "query " + selection, t);
        }
        return infos.build();
    }
}
