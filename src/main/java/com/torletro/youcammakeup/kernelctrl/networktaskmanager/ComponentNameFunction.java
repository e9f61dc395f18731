/*
 * Stateless shared function that returns a parse result's texture list as IdSystemParser items.
 * IdSystemResponseMapper concatenates these lists from all results into the elements it checks and
 * downloads.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.TemplateUtils2;
import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.google.common.base.Function;

import java.util.List;

final class ComponentNameFunction implements Function<TemplateUtils2.ParseResult, List<IdSystemParser>> {

    private static final ComponentNameFunction INSTANCE = new ComponentNameFunction();

    private ComponentNameFunction() {
    }

    public static Function<TemplateUtils2.ParseResult, List<IdSystemParser>> getInstance() {
        return INSTANCE;
    }

    @Override
    public List<IdSystemParser> apply(TemplateUtils2.ParseResult input) {
        // No copy is made here; the caller's toList copies the items.
        return input.getTextures();
    }
}
