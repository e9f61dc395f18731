/*
 * Guava function that maps a PatternRecord to its pattern id, used through one shared stateless
 * instance; input of any other type throws ClassCastException.
 */
package com.torletro.youcammakeup.template;

import com.torletro.youcammakeup.database.ymk.record.PatternRecord;
import com.google.common.base.Function;

final class PatternIdFunction implements Function {
    private static final PatternIdFunction INSTANCE = new PatternIdFunction();

    private PatternIdFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object data) {
        PatternRecord pi = (PatternRecord) data;
        return pi.getPatternId();
    }
}
