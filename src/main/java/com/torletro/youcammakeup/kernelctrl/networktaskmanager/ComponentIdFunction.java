/*
 * Stateless shared function that turns one parse result into a list of PatternElement objects, one
 * per entry of its pattern list, carrying that entry's guid and thumbnail. IdSystemResponseMapper
 * flattens these lists across all results.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.TemplateUtils2;
import com.torletro.youcammakeup.template.element.PatternElement;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

final class ComponentIdFunction implements Function<TemplateUtils2.ParseResult, List<PatternElement>> {

    private static final ComponentIdFunction INSTANCE = new ComponentIdFunction();

    private ComponentIdFunction() {
    }

    public static Function<TemplateUtils2.ParseResult, List<PatternElement>> getInstance() {
        return INSTANCE;
    }

    @Override
    public List<PatternElement> apply(TemplateUtils2.ParseResult input) {
        // Lists.transform returns a lazy view that builds a new PatternElement on each access; the
        // mapper's toList reads it once and keeps that copy.
        return Lists.transform(input.getPatterns(), pattern -> new PatternElement(pattern.attr_guid, pattern.attr_thumbnail));
    }
}
