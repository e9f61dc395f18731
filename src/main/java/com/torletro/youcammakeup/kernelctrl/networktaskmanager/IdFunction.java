/*
 * Stateless Guava function, shared as one instance, that maps a TemplateEntry to its getId value;
 * input of any other type throws ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.model.TemplateEntry;
import com.google.common.base.Function;

final class IdFunction implements Function {
    private IdFunction() {
    }

    private static final IdFunction INSTANCE = new IdFunction();

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        return ((TemplateEntry) input).getId();
    }
}
