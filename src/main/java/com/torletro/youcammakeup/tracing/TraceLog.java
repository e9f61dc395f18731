/*
 * Collects timing spans per thread into a tree, for debugging pipelines that run on several
 * threads. `threadTracers` lazily creates one `ThreadTraceTree` per `Thread`. `TraceSpan.close`
 * records the end time, writes a trace log line and pops the tree's current node through
 * `closeSpan`. `closeSpan` requires spans to close in the reverse of their opening order.
 * `getTrace` returns the shared `noOpTrace`, so its callers get a closable object that records
 * nothing.
 */
package com.torletro.youcammakeup.tracing;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.BaseConfigHelper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A log helps for debugging in multi-threading pipeline.
 */
public final class TraceLog {

    /**
     * Narrows `close` so it throws no checked exception, which lets try-with-resources use a
     * `Trace` without a catch. `AutoCloseable` needs API 19 on Android, hence the `TargetApi`
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public interface Trace extends AutoCloseable {
        @Override
        void close();
    }

    @NonNull
    public static Trace getTrace(@NonNull String tag, @NonNull String message) {
        // The same instance is returned for every tag and message.
        return noOpTrace;
    }

    private static final LoadingCache<Thread, ThreadTraceTree> threadTracers =
            CacheBuilder.newBuilder().build(new ThreadTreeLoader());

    /**
     * Name for DDMS log tag.
     */
    private final static String tag = "EXE_";
    /**
     * The path is the root folder path from `IO.toFolderPath`, followed by "DebugLog".
     */
    private final static File logFile = new File(IO.toFolderPath(BaseConfigHelper.ROOT_FOLDER) + "DebugLog");
    /**
     * Base subtracted from the current time in `TraceSpan.close`; it is 0 until assigned.
     */
    private static long startTimeMillis;
    private static final Trace noOpTrace = new NoOpTrace();

    /**
     * A tracer manages single thread scoped spans.
     */
    static final class ThreadTraceTree {
        /**
         * Sentinel node with a null span. If `closeSpan` runs while `current` is still `root`,
         * `describeSpan` dereferences that null and throws `NullPointerException`.
         */
        private final TraceNode root = new TraceNode(null, null, null);
        private TraceNode current = root;

        private static String describeSpan(TraceSpan x) {
            return x.tag + "@" + x.message;
        }

        /**
         * Matches spans by tag@message, so two open spans with the same tag and message cannot be
         * told apart. For example, open A then B: closing A first throws `IllegalStateException`
         * with current=B's key and closed=A's key.
         */
        void closeSpan(TraceLog.TraceSpan spanCompletion) {
            final String completionKey = describeSpan(spanCompletion);
            if (!describeSpan(current.span).equals(completionKey)) {
                throw new IllegalStateException("Had asymmetric closed tracer. current=" + describeSpan(current.span) + ", closed=" + completionKey);
            }
            // Moves back to the enclosing span; the node stays in its parent's `children`, so
            // `toString` still prints it.
            current = current.parent;
        }

        @Override
        public String toString() {
            StringBuilder output = new StringBuilder();
            appendNodes(output, 0, root);
            return output.toString();
        }

        /**
         * Depth-first walk that prints only the children, never the node passed in. For example, a
         * child at level 1 with start 10 and end 25 prints "|   [I:15]name starts at 10" plus the
         * timing, then its own children one level deeper, then a matching "[O:15] ... ends at 25"
         * line.
         */
        private static void appendNodes(StringBuilder output, int level, TraceNode node) {
            for (TraceNode child : node.children) {
                appendIndent(level, output);
                output.append("[I:").append(child.span.endMillis - child.span.startMillis).append(']');
                output.append(child.name).append(" starts at ").append(child.span.startMillis);
                appendTiming(child.span, output);
                output.append('\n');
                appendNodes(output, level + 1, child);
                appendIndent(level, output);
                output.append("[O:").append(child.span.endMillis - child.span.startMillis).append(']');
                output.append(child.name).append(" ends at ").append(child.span.endMillis);
                appendTiming(child.span, output);
                output.append('\n');
            }
        }

        private static void appendIndent(int level, StringBuilder output) {
            for (int i = 0; i < level; ++i) {
                output.append("|   ");
            }
        }

        /**
         * Appends start, end and duration, separated by tabs and wrapped in "(" and ")", so the
         * output can be split into columns.
         */
        private static void appendTiming(TraceLog.TraceSpan node, StringBuilder output) {
            output.append("\t(\t").append(node.startMillis)
                    .append('\t').append(node.endMillis)
                    .append('\t').append(node.endMillis - node.startMillis)
                    .append("\t)");
        }

        private static final class TraceNode {
            final TraceNode parent;
            final String name;
            final TraceLog.TraceSpan span;
            /**
             * Kept in insertion order, which `appendNodes` follows when printing.
             */
            final List<TraceNode> children = new ArrayList<>();

            private TraceNode(TraceNode parent, String name, TraceLog.TraceSpan span) {
                this.parent = parent;
                this.name = name;
                this.span = span;
            }
        }
    }

    /**
     * A span is one segment in thread trace tree and is also a tracer to fill contents.
     */
    private static final class TraceSpan implements Trace {
        private String tag;
        private String message;
        private long startMillis;
        private long endMillis;
        private ThreadTraceTree tree;
        private boolean closed;

        @Override
        public void close() {
            // A second `close` returns here, so the tree is not popped twice for one span.
            if (closed) {
                return;
            }

            closed = true;
            // Stored as an offset from `startTimeMillis`, not as wall-clock time.
            endMillis = System.currentTimeMillis() - startTimeMillis;
            // `Locale.US` keeps the numbers in ASCII digits. The line holds the message, then the
            // start, end and duration separated by tabs.
            Log.trace(TraceLog.tag + this.tag, String.format(Locale.US, "%s\n\t\t\t%d\t%d\t\t\t%d", message, startMillis, endMillis, endMillis - startMillis));
            // Runs after `closed` is set, so if `closeSpan` throws on a mismatch, the span still
            // counts as closed and a retried `close` does nothing.
            tree.closeSpan(this);
        }
    }
}
