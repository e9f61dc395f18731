/*
 * Stateless shared function that reads an IdSystemParser's attr_guid; allIdsPresent uses it to add
 * the texture guids to the set of returned guids.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.google.common.base.Function;

final class PatternGuidFunction implements Function<IdSystemParser, String> {

    private static final PatternGuidFunction INSTANCE = new PatternGuidFunction();

    private PatternGuidFunction() {
    }

    public static Function<IdSystemParser, String> getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(IdSystemParser element) {
        return element.attr_guid;
    }
}
