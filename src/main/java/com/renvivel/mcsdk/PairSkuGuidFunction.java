package com.renvivel.mcsdk;

import android.util.Pair;

import com.google.common.base.Function;
import com.pf.common.check.Checks;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemData;

/**
 * The SKU guid of a SKU set record, a pair whose first element is the record's
 * {@link SkuSetItemData}.
 */
final class PairSkuGuidFunction implements Function<Pair, String> {

    private static final PairSkuGuidFunction INSTANCE = new PairSkuGuidFunction();

    private PairSkuGuidFunction() {
    }

    static Function<Pair, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(Pair record) {
        return ((SkuSetItemData) Checks.checkNotNull(record).first).getSkuGuid();
    }
}
