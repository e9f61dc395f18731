/*
 * Guava predicate that accepts an item only when the wrapped collection does not contain it; it
 * relies on that collection's contains method, so its cost depends on the collection type.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.google.common.base.Predicate;

import java.util.Collection;

final class NotInCollectionPredicate implements Predicate {
    private final Collection collection;

    private NotInCollectionPredicate(Collection collection) {
        this.collection = collection;
    }

    public static Predicate of(Collection collection) {
        return new NotInCollectionPredicate(collection);
    }

    @Override
    public boolean apply(Object item) {
        return !collection.contains(item);
    }
}
