/*
 * Stateless shared function that reads a PatternElement's attr_guid; allIdsPresent uses it to
 * gather the guids of all parsed patterns into one set.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.element.PatternElement;
import com.google.common.base.Function;

final class ElementGuidFunction implements Function<PatternElement, String> {

    private static final ElementGuidFunction INSTANCE = new ElementGuidFunction();

    private ElementGuidFunction() {
    }

    public static Function<PatternElement, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(PatternElement element) {
        return element.attr_guid;
    }
}
