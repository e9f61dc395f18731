/*
 * Shared, stateless Guava Function that casts each input to a String item guid and returns
 * ApplyEffectUtility.mapItemGuid of it. A non-String input throws ClassCastException.
 */
package com.renvivel.mcsdk;

import com.google.common.base.Function;

final class ApplyEffectKeyFunction implements Function {
    private static final ApplyEffectKeyFunction INSTANCE = new ApplyEffectKeyFunction();

    private ApplyEffectKeyFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object itemGuid) {
        return ApplyEffectUtility.mapItemGuid((String) itemGuid);
    }

}
