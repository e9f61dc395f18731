/*
 * Stateless Guava predicate, shared as a single instance, that tests each TemplateComponent
 * through ComponentDownloadHelper.access$2100; input of any other type throws ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.model.TemplateComponent;
import com.google.common.base.Predicate;

final class ComponentPredicate implements Predicate {
    private ComponentPredicate() {
    }

    private static final ComponentPredicate INSTANCE = new ComponentPredicate();

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(Object input) {
        return ComponentDownloadHelper.access$2100((TemplateComponent) input);
    }
}
