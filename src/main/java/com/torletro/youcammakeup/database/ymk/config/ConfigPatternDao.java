package com.torletro.youcammakeup.database.ymk.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The color configurations of a palette: each distinct set of palette colors (the
 * PaletteColorIndex of its pattern bindings, for example "0, 2") with the patterns bound to it.
 */
public final class ConfigPatternDao {
    private static final String TAG = "ConfigPatternDao";

    private ConfigPatternDao() {
    }

    /**
     * One pair per configuration, in the order the bindings were stored: the configuration id
     * (its color indexes) and its pattern guids. Bindings without color indexes are left out.
     */
    public static List<Pair<String, List<String>>> getConfigPatternGuids(SQLiteDatabase db, String paletteGuid) {
        Map<String, List<String>> configs = new LinkedHashMap<>();
        try (Cursor c = db.query(Contract.PatternPaletteInfoTable.TABLE_NAME,
                new String[]{Contract.PatternPaletteInfoTable.PALETTE_COLOR_INDEX, Contract.PatternPaletteInfoTable.PATTERN_GUID},
                Contract.PatternPaletteInfoTable.PALETTE_GUID + "=? AND " + Contract.PatternPaletteInfoTable.PALETTE_COLOR_INDEX + "<>?",
                new String[]{paletteGuid, ""}, null, null, "_id")) {
            while (c.moveToNext()) {
                String config = c.getString(0);
                String pattern = c.getString(1);
                List<String> patterns = configs.get(config);
                if (patterns == null) {
                    patterns = new ArrayList<>();
                    configs.put(config, patterns);
                }
                if (!patterns.contains(pattern)) {
                    patterns.add(pattern);
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, "getConfigPatternGuids palette=" + paletteGuid, t);
        }
        ImmutableList.Builder<Pair<String, List<String>>> result = ImmutableList.builder();
        for (Map.Entry<String, List<String>> entry : configs.entrySet()) {
            result.add(Pair.create(entry.getKey(), (List<String>) ImmutableList.copyOf(entry.getValue())));
        }
        return result.build();
    }
}
