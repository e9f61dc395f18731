package com.pf.common.guava.predicate;

import android.text.TextUtils;

import com.google.common.base.Predicate;

/**
 * Guava predicates on strings.
 */
public final class StringPredicates {

    private static final Predicate<String> NOT_EMPTY = new Predicate<String>() {
        @Override
        public boolean apply(String input) {
            return !TextUtils.isEmpty(input);
        }
    };

    private StringPredicates() {
    }

    /**
     * True for strings that are neither null nor "".
     */
    public static Predicate<String> notEmpty() {
        return NOT_EMPTY;
    }
}
