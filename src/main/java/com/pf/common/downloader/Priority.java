package com.pf.common.downloader;

/**
 * Order of download tasks in the pool: every FOREGROUND task runs before any BACKGROUND task;
 * within one priority, older tasks first. prefix is added to a task's age to order it.
 */
public enum Priority {
    FOREGROUND(0L),
    BACKGROUND(1L << 60);

    final long prefix;

    Priority(long prefix) {
        this.prefix = prefix;
    }
}
