package com.torletro.youcammakeup.database.ymk.color;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.google.common.base.Optional;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.PaletteInfo;

import java.util.Collections;
import java.util.List;

/**
 * Writes color rows, and reads the color a palette is drawn with through a pattern.
 */
public final class ColorInfoDao {
    private ColorInfoDao() {
    }

    public static boolean insert(SQLiteDatabase db, ColorInfo color) {
        return db.insert(DatabaseOpenHelper.qualifyTableName(db, Contract.ColorInfoTable.TABLE_NAME), null,
                color.toContentValues()) >= 0;
    }

    /**
     * Deletes the colors of the color group (the palette's ColorsGUID) from the live database.
     */
    public static int deleteByPaletteId(SQLiteDatabase db, String colorsGuid) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, Contract.ColorInfoTable.TABLE_NAME),
                Contract.ColorInfoTable.COLORS_GUID + "=?", new String[]{colorsGuid});
    }

    /**
     * The color of the palette that the pattern uses: the first palette color its binding names,
     * or the palette's first color. The line values come from the binding. A palette that is not
     * stored gives an empty item.
     */
    public static ColorRecords.Item getColorInfo(SQLiteDatabase db, String paletteGuid, String patternGuid) {
        PaletteInfo palette = PaletteDao.get(db, paletteGuid);
        List<ColorInfo> colors = palette == null ? Collections.<ColorInfo>emptyList()
                : ColorDao.getColors(db, palette.getColorsGuid());
        Optional<PatternPaletteInfo> binding = PatternPaletteDao.find(db, paletteGuid, patternGuid);
        PatternPaletteInfo.Attributes attributes = new PatternPaletteInfo.Attributes(
                binding.isPresent() ? binding.get().getExtra() : PatternPaletteInfo.DEFAULT_EXTRA);
        int index = 0;
        if (binding.isPresent() && !binding.get().getColorIndexList().isEmpty()) {
            index = binding.get().getColorIndexList().get(0);
        }
        if (index < 0 || index >= colors.size()) {
            index = 0;
        }
        return colors.isEmpty()
                ? new ColorRecords.Item(0, null, attributes)
                : new ColorRecords.Item(index, colors.get(index), attributes);
    }
}
