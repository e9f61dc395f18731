/*
 * Guava predicate that accepts an id exactly when TemplateUtils.isValidId does, through one shared
 * stateless instance.
 */
package com.torletro.youcammakeup.template;

import com.google.common.base.Predicate;

final class ValidIdPredicate implements Predicate {
    private static final ValidIdPredicate INSTANCE = new ValidIdPredicate();

    private ValidIdPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(Object id) {
        return TemplateUtils.isValidId((String) id);
    }
}
