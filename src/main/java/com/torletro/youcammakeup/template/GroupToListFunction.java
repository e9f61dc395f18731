/*
 * Collects all items of an RxJava GroupedObservable into one list, emitted when that group
 * completes; a single stateless instance is shared.
 */
package com.torletro.youcammakeup.template;

import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;

final class GroupToListFunction implements Function {
    private static final GroupToListFunction INSTANCE = new GroupToListFunction();

    private GroupToListFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object data) {
        return ((GroupedObservable) data).toList();
    }
}
