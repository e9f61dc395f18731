/*
 * Guava `CacheLoader` that creates a new, empty `ThreadTraceTree` the first time a thread is
 * looked up in the cache. `load` delegates to `createTree`, which ignores the thread it is given.
 */
package com.torletro.youcammakeup.tracing;

import android.support.annotation.NonNull;

import com.google.common.cache.CacheLoader;

final class ThreadTreeLoader extends CacheLoader<Thread, TraceLog.ThreadTraceTree> {
    @Override
    public TraceLog.ThreadTraceTree load(@NonNull Thread key) {
        return createTree(key);
    }

    @NonNull
    public TraceLog.ThreadTraceTree createTree(@NonNull Thread key) {
        return new TraceLog.ThreadTraceTree();
    }
}
