package com.renvivel.mcsdk;

import com.google.common.base.Function;
import com.pf.common.check.Checks;

/**
 * Turns one colour index of a sub palette guid into the form the pattern palette table stores:
 * the plain decimal number (" 02" gives "2"). A part that is not a number throws
 * NumberFormatException.
 */
final class ColorIdNormalizer implements Function<String, String> {

    private static final ColorIdNormalizer INSTANCE = new ColorIdNormalizer();

    private ColorIdNormalizer() {
    }

    static Function<String, String> create() {
        return INSTANCE;
    }

    @Override
    public String apply(String colorId) {
        return String.valueOf(Integer.parseInt(Checks.checkNotNull(colorId).trim()));
    }
}
