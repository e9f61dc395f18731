package com.torletro.youcammakeup.database.ymk.palette;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.color.ColorDao;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.PaletteInfo;

import java.util.Collections;
import java.util.List;

/**
 * The colors of a palette as records, in their stored order.
 */
public final class PaletteRecordDao {
    private PaletteRecordDao() {
    }

    /**
     * Empty when the palette is not stored. A color stored without a guid gets
     * "palette_index" as its guid.
     */
    public static List<PaletteRecord> query(SQLiteDatabase db, String paletteGuid) {
        PaletteInfo palette = PaletteDao.get(db, paletteGuid);
        if (palette == null) {
            return Collections.emptyList();
        }
        List<ColorInfo> colors = ColorDao.getColors(db, palette.getColorsGuid());
        ImmutableList.Builder<PaletteRecord> records = ImmutableList.builder();
        for (int i = 0; i < colors.size(); i++) {
            ColorInfo color = colors.get(i);
            String guid = TextUtils.isEmpty(color.getGuid()) ? paletteGuid + "_" + i : color.getGuid();
            records.add(new PaletteRecord(guid, paletteGuid, i, color.getColor(), color.getIntensity()));
        }
        return records.build();
    }
}
