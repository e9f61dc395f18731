/*
 * RxJava function that captures a component id and a collection. For each list it receives, it
 * passes all three to ComponentDownloadHelper.access$2300 and returns that call's result.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.List;

final class CollectionListFunction implements Function {
    private final int componentId;
    private final Collection collection;

    private CollectionListFunction(int componentId, Collection collection) {
        this.componentId = componentId;
        this.collection = collection;
    }

    public static Function create(int componentId, Collection collection) {
        return new CollectionListFunction(componentId, collection);
    }

    @Override
    public Object apply(Object input) {
        // The input must be a List; anything else throws ClassCastException.
        return ComponentDownloadHelper.access$2300(componentId, collection, (List) input);
    }
}
