/*
 * Trace whose `close` does nothing; `TraceLog` hands out one shared instance.
 */
package com.torletro.youcammakeup.tracing;

final class NoOpTrace implements TraceLog.Trace {
    @Override
    public void close() {
    }
}
