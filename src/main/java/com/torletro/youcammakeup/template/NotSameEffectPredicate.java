/*
 * Rejects one particular EffectInfo instance in an RxJava filter.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Predicate;

final class NotSameEffectPredicate implements Predicate {
    final YMKPrimitiveData.EffectInfo original;

    NotSameEffectPredicate(YMKPrimitiveData.EffectInfo original) {
        this.original = original;
    }

    @Override
    public boolean test(Object data) {
        return isDifferent((YMKPrimitiveData.EffectInfo) data);
    }

    /**
     * Compares by reference, not equals: a distinct object with identical content still passes,
     * and only original itself is rejected.
     */
    public boolean isDifferent(YMKPrimitiveData.EffectInfo other) {
        return other != original;
    }
}
