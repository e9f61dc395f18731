/*
 * Stateless Guava predicate, shared as one instance, that tests each String through
 * DownloadTasks.DownloadTask.access$3200; input of any other type throws ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.base.Predicate;

final class StringPredicate implements Predicate {
    private StringPredicate() {
    }

    private static final StringPredicate INSTANCE = new StringPredicate();

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(Object input) {
        return DownloadTasks.DownloadTask.access$3200((String) input);
    }
}
