package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named prefix + running number, e.g. "Worker#1", "Worker#2". Subclasses give the
 * prefix by overriding getNamePrefix; create(prefix) gives one for a fixed prefix.
 */
public abstract class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();

    protected abstract String getNamePrefix();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, getNamePrefix() + count.incrementAndGet());
    }

    public static ThreadFactory create(final String namePrefix) {
        return new NamedThreadFactory() {
            @Override
            protected String getNamePrefix() {
                return namePrefix;
            }
        };
    }
}
