/*
 * Loads the mask rows of one pattern, ordered by _id. Each row is converted with
 * MaskInfo.fromCursor into an immutable list.
 */
package com.torletro.youcammakeup.database.ymk.mask;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.MaskInfo;

import java.util.List;

/**
 * Reads the masks of patterns (MaskInfo rows).
 */
public final class MaskInfoDao {
    private static final String TAG = "MaskInfoDao";

    private MaskInfoDao() {
    }

    /**
     * The masks of the pattern in their stored order.
     */
    public static List<MaskInfo> getByPatternId(SQLiteDatabase db, String patternGuid) {
        ImmutableList.Builder<MaskInfo> masks = ImmutableList.builder();
        // The cursor is closed on every path. Any failure while querying or reading is logged, and
        // the masks read before it are returned. A caller may therefore get a partial or empty
        // list and never an exception.
        try (Cursor c = db.query(Contract.MaskInfoTable.TABLE_NAME, null, Contract.MaskInfoTable.PATTERN_GUID + "=?",
                new String[]{patternGuid}, null, null, "_id")) {
            while (c.moveToNext()) {
                masks.add(MaskInfo.fromCursor(c));
            }
        } catch (Throwable t) {
            Log.d(TAG, "getByPatternId pattern=" + patternGuid, t);
        }
        return masks.build();
    }
}
