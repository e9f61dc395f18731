package com.torletro.youcammakeup.database.ymk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries and deletes over "column IN (...)" with the values bound as parameters, in chunks small
 * enough for SQLite's limit on bound variables.
 */
public final class InQuery {
    private static final int CHUNK = 500;

    private InQuery() {
    }

    /**
     * The distinct non-empty values of resultColumn in the rows whose keyColumn is one of keys,
     * in the order first met.
     */
    public static List<String> distinct(SQLiteDatabase db, String table, String resultColumn, String keyColumn,
                                        Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return Collections.emptyList();
        }
        Set<String> result = new LinkedHashSet<>();
        for (List<String> chunk : Iterables.partition(keys, CHUNK)) {
            try (Cursor c = db.query(true, table, new String[]{resultColumn}, keyColumn + " IN (" + placeholders(chunk.size()) + ")",
                    chunk.toArray(new String[0]), null, null, null, null)) {
                while (c.moveToNext()) {
                    String value = c.getString(0);
                    if (!TextUtils.isEmpty(value)) {
                        result.add(value);
                    }
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Deletes the rows whose keyColumn is one of keys. The table name is given as it must be
     * written to (see DatabaseOpenHelper.qualifyTableName). Returns the number of rows deleted.
     */
    public static int delete(SQLiteDatabase db, String table, String keyColumn, Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (List<String> chunk : Iterables.partition(keys, CHUNK)) {
            count += db.delete(table, keyColumn + " IN (" + placeholders(chunk.size()) + ")", chunk.toArray(new String[0]));
        }
        return count;
    }

    /**
     * The name of the table in the attached built-in database ('BuiltIn'.name), or null when the
     * connection has no built-in database attached (it is not the union connection).
     */
    public static String builtInTable(SQLiteDatabase db, String name) {
        for (Pair<String, String> attached : db.getAttachedDbs()) {
            if ("BuiltIn".equals(attached.first)) {
                return "'BuiltIn'." + name;
            }
        }
        return null;
    }

    /**
     * The ids (guidColumn) of the built-in database's rows of the table that belong to a SKU
     * (skuGuidColumn not empty). Empty on a connection without the built-in database attached.
     */
    public static List<String> builtInSkuIds(SQLiteDatabase db, String name, String guidColumn, String skuGuidColumn) {
        String builtInTable = builtInTable(db, name);
        if (builtInTable == null) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<String> ids = ImmutableList.builder();
        try (Cursor c = db.query(true, builtInTable, new String[]{guidColumn}, skuGuidColumn + "<>?", new String[]{""},
                null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids.build();
    }

    /**
     * "?,?,?" for 3.
     */
    public static String placeholders(int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
