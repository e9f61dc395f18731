package com.renvivel.mcsdk;

import com.google.common.base.Function;
import com.pf.common.check.Checks;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * The colour of a palette colour as the public item infos give it: an opaque ARGB int, as
 * android.graphics.Color uses.
 */
final class PaletteColorFunction implements Function<YMKPrimitiveData.MakeupColor, Integer> {

    private static final PaletteColorFunction INSTANCE = new PaletteColorFunction();

    private PaletteColorFunction() {
    }

    static Function<YMKPrimitiveData.MakeupColor, Integer> getInstance() {
        return INSTANCE;
    }

    @Override
    public Integer apply(YMKPrimitiveData.MakeupColor color) {
        return 0xFF000000 | (Checks.checkNotNull(color).getColor() & 0x00FFFFFF);
    }
}
