/*
 * Looks up palette rows by guid on the given connection. exists counts matching rows. get, and
 * find, which calls it, read at most one row into a PaletteInfo. getSource reads only the source
 * column, from either the plain table name or the name qualified by DatabaseOpenHelper.
 */
package com.torletro.youcammakeup.database.ymk.palette;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.PaletteInfo;

/**
 * Reads palettes (PaletteInfo rows) by guid.
 */
public final class PaletteDao {
    private static final String TAG = "PaletteDao";
    private static final String TABLE = Contract.PaletteInfoTable.TABLE_NAME;
    private static final String GUID = Contract.PaletteInfoTable.GUID;

    private PaletteDao() {
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        // A null guid gives false without a query; otherwise the result is true when at least one
        // row has the guid.
        return guid != null && DatabaseUtils.queryNumEntries(db, TABLE, GUID + "=?", new String[]{guid}) > 0;
    }

    /**
     * The palette, or null when it is not stored.
     */
    public static PaletteInfo get(SQLiteDatabase db, String guid) {
        // Failures are logged and give null, so a null result means either that the palette is not
        // stored or that it could not be read.
        try (Cursor c = db.query(TABLE, null, GUID + "=?", new String[]{guid}, null, null, null,
                DatabaseConstants.SINGLE_ROW_LIMIT)) {
            return c.moveToFirst() ? PaletteInfo.fromCursor(c) : null;
        } catch (Throwable t) {
            Log.d(TAG, "get guid=" + guid, t);
            return null;
        }
    }

    public static PaletteInfo find(SQLiteDatabase db, String guid) {
        return get(db, guid);
    }

    /**
     * The source type the palette is stored with ("" when it is not stored). With includeBuiltIn
     * false only the live database is asked.
     */
    public static String getSource(SQLiteDatabase db, String guid, boolean includeBuiltIn) {
        String table = includeBuiltIn ? TABLE : DatabaseOpenHelper.qualifyTableName(db, TABLE);
        try (Cursor c = db.query(table, new String[]{Contract.PaletteInfoTable.SOURCE}, GUID + "=?", new String[]{guid},
                null, null, null, DatabaseConstants.SINGLE_ROW_LIMIT)) {
            // Unlike get, failures here are not caught and reach the caller. A row whose source is
            // NULL gives "", the same as a missing row.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        }
    }
}
