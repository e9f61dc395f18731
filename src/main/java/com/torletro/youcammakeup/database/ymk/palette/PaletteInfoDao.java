package com.torletro.youcammakeup.database.ymk.palette;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.InQuery;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.PaletteInfo;

import java.util.List;

/**
 * Writes and deletes palettes (PaletteInfo rows), and the SKU side of the table.
 */
public final class PaletteInfoDao {
    private static final String TABLE = Contract.PaletteInfoTable.TABLE_NAME;
    private static final String GUID = Contract.PaletteInfoTable.GUID;
    private static final String SKU_GUID = Contract.PaletteInfoTable.SKU_GUID;

    private PaletteInfoDao() {
    }

    public static PaletteInfo get(SQLiteDatabase db, String guid) {
        return PaletteDao.get(db, guid);
    }

    /**
     * Writes the palette (replacing the one of the same guid) and the rows that come with it:
     * PaletteStyleInfo and PaletteTextureInfo items of extras are written too. Returns false when
     * the palette row could not be written.
     */
    public static boolean insert(SQLiteDatabase db, PaletteInfo palette, List<?> extras) {
        long id = db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, TABLE), null,
                palette.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        for (Object extra : extras) {
            if (extra instanceof PaletteStyleInfo) {
                db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, Contract.PaletteStyleInfoTable.TABLE_NAME),
                        null, ((PaletteStyleInfo) extra).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } else if (extra instanceof PaletteTextureInfo) {
                db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, Contract.PaletteTextureInfoTable.TABLE_NAME),
                        null, ((PaletteTextureInfo) extra).toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        return id >= 0;
    }

    /**
     * Deletes the palettes, their colors, styles and textures from the live database.
     */
    public static void delete(SQLiteDatabase db, List<String> paletteIds) {
        List<String> colorsGuids = InQuery.distinct(db, DatabaseOpenHelper.qualifyTableName(db, TABLE),
                Contract.PaletteInfoTable.COLORS_GUID, GUID, paletteIds);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, Contract.ColorInfoTable.TABLE_NAME),
                Contract.ColorInfoTable.COLORS_GUID, colorsGuids);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, Contract.PaletteStyleInfoTable.TABLE_NAME),
                Contract.PaletteStyleInfoTable.PALETTE_GUID, paletteIds);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, Contract.PaletteTextureInfoTable.TABLE_NAME),
                Contract.PaletteTextureInfoTable.PALETTE_ID, paletteIds);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, Contract.PatternPaletteInfoTable.TABLE_NAME),
                Contract.PatternPaletteInfoTable.PALETTE_GUID, paletteIds);
        InQuery.delete(db, DatabaseOpenHelper.qualifyTableName(db, TABLE), GUID, paletteIds);
    }

    /**
     * The SKUs the palettes belong to.
     */
    public static List<String> getSkuIds(SQLiteDatabase db, List<String> paletteIds) {
        return InQuery.distinct(db, TABLE, SKU_GUID, GUID, paletteIds);
    }

    /**
     * The palettes of the SKUs.
     */
    public static Iterable<String> getIdsBySkuId(SQLiteDatabase db, List<String> skuIds) {
        return InQuery.distinct(db, TABLE, GUID, SKU_GUID, skuIds);
    }

    /**
     * The SKU palettes that came with the app (the built-in database's rows); they can't be removed.
     * Empty on a connection without the built-in database attached.
     */
    public static List<String> getNotRemovablePaletteIds(SQLiteDatabase db) {
        return InQuery.builtInSkuIds(db, TABLE, GUID, SKU_GUID);
    }
}
