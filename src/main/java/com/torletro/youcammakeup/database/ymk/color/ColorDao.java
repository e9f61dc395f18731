/*
 * Returns the ColorInfo rows of one color group as an immutable list, ordered by _id ascending.
 */
package com.torletro.youcammakeup.database.ymk.color;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.Contract;

import java.util.List;

/**
 * Reads the colors of a color group (ColorInfo rows with the same ColorsGUID), in their stored
 * order.
 */
public final class ColorDao {
    private static final String TAG = "ColorDao";

    private ColorDao() {
    }

    public static List<ColorInfo> getColors(SQLiteDatabase db, String colorsGuid) {
        ImmutableList.Builder<ColorInfo> colors = ImmutableList.builder();
        try (Cursor c = db.query(Contract.ColorInfoTable.TABLE_NAME, Contract.ColorInfoTable.columns(),
                Contract.ColorInfoTable.COLORS_GUID + "=?", new String[]{colorsGuid}, null, null, "_id")) {
            while (c.moveToNext()) {
                colors.add(ColorInfo.fromCursor(c));
            }
        } catch (Throwable t) {
            // Colors added before the failure stay in the builder, so a failure part-way through
            // gives a partial list, and a failure in the query itself gives an empty one.
            Log.d(TAG, "getColors colorsGuid=" + colorsGuid, t);
        }
        return colors.build();
    }
}
