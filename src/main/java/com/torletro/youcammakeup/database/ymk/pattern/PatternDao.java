/*
 * Static lookups of PatternInfo rows by guid, with a private constructor so the class is never
 * instantiated: get builds a PatternTemplate from the first matching row, while exists only counts
 * matches.
 */
package com.torletro.youcammakeup.database.ymk.pattern;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.DatabaseConstants;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.PatternTemplate;

/**
 * Reads patterns (PatternInfo rows) by guid.
 */
public final class PatternDao {
    private static final String TAG = "PatternDao";

    private PatternDao() {
    }

    /**
     * The pattern, or null when it is not stored.
     */
    public static PatternTemplate get(SQLiteDatabase db, String guid) {
        try (Cursor c = db.query(Contract.PatternInfoTable.TABLE_NAME, null, Contract.PatternInfoTable.GUID + "=?",
                new String[]{guid}, null, null, null, DatabaseConstants.SINGLE_ROW_LIMIT)) {
            // moveToFirst is false on an empty result, which gives null; the try-with-resources
            // closes the cursor on every path, including when fromCursor throws.
            return c.moveToFirst() ? PatternTemplate.fromCursor(c) : null;
        } catch (Throwable t) {
            // Any failure, from the query or from building the template, is logged and reported as
            // null, so a caller sees a failed read the same as a missing pattern.
            Log.d(TAG, "get guid=" + guid, t);
            return null;
        }
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        // A null guid gives false without touching the database; otherwise the count of matching
        // rows decides, and unlike get a failing query is not caught here.
        return guid != null && DatabaseUtils.queryNumEntries(db, Contract.PatternInfoTable.TABLE_NAME,
                Contract.PatternInfoTable.GUID + "=?", new String[]{guid}) > 0;
    }
}
