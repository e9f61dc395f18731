/*
 * Guava function that exposes a PatternMask's mask list as a FluentIterable, which lets
 * TemplateUtils2 flatten all masks of a pattern with transformAndConcat; a null mask is rejected
 * by Checks.notNull.
 */
package com.torletro.youcammakeup.template;

import com.torletro.youcammakeup.template.model.PatternTemplate;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.pf.common.check.Checks;

final class PatternMaskFunction implements Function {
    private static final PatternMaskFunction INSTANCE = new PatternMaskFunction();

    private PatternMaskFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object data) {
        return FluentIterable.from(Checks.notNull((PatternTemplate.PatternMask) data).mask);
    }
}
