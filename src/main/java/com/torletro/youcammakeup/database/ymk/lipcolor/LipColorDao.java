package com.torletro.youcammakeup.database.ymk.lipcolor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.color.ColorInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.google.common.base.Optional;

/**
 * Reads the lip color values of a lipstick pattern and palette from the make-up database.
 */
public final class LipColorDao {
    private LipColorDao() {
    }

    /**
     * Never null: a pair without a binding gives the palette color's intensity and no gloss.
     */
    public static LipColorInfo.Entry query(Context context, String patternGuid, String paletteGuid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        Optional<PatternPaletteInfo> binding = PatternPaletteDao.find(db, paletteGuid, patternGuid);
        int intensity = ColorInfoDao.getColorInfo(db, paletteGuid, patternGuid).getIntensity();
        return new LipColorInfo.Entry(intensity, binding.isPresent() ? binding.get().getExtra() : PatternPaletteInfo.DEFAULT_EXTRA);
    }
}
