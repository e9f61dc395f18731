package com.pf.common.utility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Running numbers for tasks, starting at 1, unique within the process.
 */
public final class TaskIdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    private TaskIdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
