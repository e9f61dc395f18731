/*
 * Turns patterns into sub item infos for Guava transforms; a null pattern fails the not-null check
 * instead of reaching SubItemInfo.fromPattern.
 */
package com.renvivel.mcsdk;

import com.google.common.base.Function;
import com.pf.common.check.Checks;
import com.pf.ymk.model.YMKPrimitiveData;

/** A pattern as a sub item: its guid, name and thumbnail. */
final class PatternSubItemFunction implements Function<YMKPrimitiveData.Pattern, SubItemInfo> {

    /**
     * The function holds no state, so this one instance is shared by every caller.
     */
    private static final PatternSubItemFunction INSTANCE = new PatternSubItemFunction();

    private PatternSubItemFunction() {
    }

    static Function<YMKPrimitiveData.Pattern, SubItemInfo> getInstance() {
        return INSTANCE;
    }

    @Override
    public SubItemInfo apply(YMKPrimitiveData.Pattern pattern) {
        return SubItemInfo.fromPattern(Checks.checkNotNull(pattern));
    }
}
