package com.pf.common.downloader;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads one byte range of a file (HTTP Range) into the target file at the same offset. The
 * range is written in blocks of BLOCK_SIZE; the blocks done are remembered, so a task continued
 * from another (continueFrom) only fetches what is missing. A failed attempt is retried up to
 * MAX_RETRIES times from the first missing byte.
 */
abstract class DownloadTask extends Task {

    static final int BLOCK_SIZE = 64 * 1024;
    private static final int MAX_RETRIES = 2;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * What a part did, for reports.
     */
    static final class Stats {
        int startOffset;
        long startByte;
        long position;
        long endByte;
        int retryCount;
        String state = "NEW";
        long elapsedNanos;
        List<Integer> completedOffsets = Collections.emptyList();
        List<Integer> failedOffsets = Collections.emptyList();
    }

    private final int index;
    private final int limitBytes;
    private final Object statsLock = new Object();
    private final List<Integer> completedBlocks = new ArrayList<>();
    private final List<Integer> failedBlocks = new ArrayList<>();
    /**
     * First byte of the range (inclusive) and last byte (inclusive; -1 = to the end of the file).
     */
    private volatile long startByte;
    private volatile long endByte = -1;
    /**
     * Bytes of the range written so far, counted from startByte.
     */
    private volatile long written;
    private volatile int retryCount;
    private volatile String state = "NEW";
    private volatile long elapsedNanos;
    private volatile URI uri;
    private volatile File target;

    DownloadTask(TaskBuilder builder, int index) {
        this(builder, index, -1);
    }

    /**
     * limitBytes caps how many bytes this task downloads (-1: no cap).
     */
    DownloadTask(TaskBuilder builder, int index, int limitBytes) {
        super(builder);
        this.index = index;
        this.limitBytes = limitBytes;
    }

    /**
     * Sets the byte range, both ends inclusive; end -1 means to the end of the file.
     */
    final void setRange(long start, long end) {
        this.startByte = start;
        this.endByte = end;
    }

    final long getStartByte() {
        return startByte;
    }

    final long getEndByte() {
        return endByte;
    }

    final long getWritten() {
        return written;
    }

    URI getUri() {
        return uri;
    }

    File getTarget() {
        return target;
    }

    @Override
    int getPartIndex() {
        return index;
    }

    /**
     * Takes over the parent's range and the blocks it already wrote.
     */
    final void continueFrom(DownloadTask parent) {
        synchronized (statsLock) {
            this.startByte = parent.startByte;
            this.endByte = parent.endByte;
            this.written = parent.written;
            this.completedBlocks.clear();
            this.completedBlocks.addAll(parent.completedBlocksSnapshot());
        }
    }

    private List<Integer> completedBlocksSnapshot() {
        synchronized (statsLock) {
            return new ArrayList<>(completedBlocks);
        }
    }

    /**
     * The last block index i in [from, to] such that every block from..i is written; from - 1
     * when block from is missing.
     *
     * @throws IndexOutOfBoundsException when from is negative or after to
     */
    final int lastDownloadedIndex(int from, int to) {
        if (from < 0 || from > to) {
            throw new IndexOutOfBoundsException("from=" + from + ", to=" + to);
        }
        synchronized (statsLock) {
            int i = from;
            while (i <= to && completedBlocks.contains(i)) {
                i++;
            }
            return i - 1;
        }
    }

    final Stats getStats() {
        Stats stats = new Stats();
        synchronized (statsLock) {
            stats.startOffset = index;
            stats.startByte = startByte;
            stats.position = startByte + written;
            stats.endByte = endByte;
            stats.retryCount = retryCount;
            stats.state = state;
            stats.elapsedNanos = elapsedNanos;
            stats.completedOffsets = Collections.unmodifiableList(new ArrayList<>(completedBlocks));
            stats.failedOffsets = Collections.unmodifiableList(new ArrayList<>(failedBlocks));
        }
        return stats;
    }

    /**
     * The total size of the range, or -1 when it runs to an unknown end.
     */
    private long rangeLength() {
        long length = endByte >= 0 ? endByte - startByte + 1 : -1;
        if (limitBytes >= 0 && (length < 0 || length > limitBytes)) {
            length = limitBytes;
        }
        return length;
    }

    @Override
    void download(URI downloadUri, File downloadTarget) {
        this.uri = downloadUri;
        this.target = downloadTarget;
        long begin = System.nanoTime();
        state = "RUNNING";
        try {
            for (int attempt = 0; ; attempt++) {
                checkAbort();
                try {
                    downloadRange(downloadUri, downloadTarget);
                    state = "DONE";
                    setProgress(1.0);
                    return;
                } catch (Task.AbortException e) {
                    state = "ABORTED";
                    throw e;
                } catch (IOException e) {
                    synchronized (statsLock) {
                        int block = (int) (written / BLOCK_SIZE);
                        if (!failedBlocks.contains(block)) {
                            failedBlocks.add(block);
                        }
                    }
                    if (attempt >= MAX_RETRIES) {
                        state = "FAILED";
                        throw new RuntimeException("Part " + index + " failed. uri=" + downloadUri, e);
                    }
                    retryCount++;
                    Log.w("DownloadTask", "part " + index + " attempt " + attempt + " failed, retrying", e);
                }
            }
        } finally {
            elapsedNanos += System.nanoTime() - begin;
        }
    }

    private void downloadRange(URI downloadUri, File downloadTarget) throws IOException {
        long length = rangeLength();
        if (length >= 0 && written >= length) {
            return;
        }
        long from = startByte + written;
        HttpURLConnection connection = (HttpURLConnection) downloadUri.toURL().openConnection();
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            boolean ranged = from > 0 || length >= 0;
            if (ranged) {
                String end = length >= 0 ? String.valueOf(startByte + length - 1) : "";
                connection.setRequestProperty("Range", "bytes=" + from + "-" + end);
            }
            int code = connection.getResponseCode();
            long skip = 0;
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range: skip to our first byte.
                skip = from;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + ", uri=" + downloadUri);
            }
            in = connection.getInputStream();
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    throw new IOException("Unexpected end of data");
                }
                skip -= n;
            }
            File parent = downloadTarget.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new RandomAccessFile(downloadTarget, "rw");
            out.seek(from);
            byte[] buffer = new byte[16 * 1024];
            int n;
            while (length < 0 || written < length) {
                int want = buffer.length;
                if (length >= 0) {
                    want = (int) Math.min(want, length - written);
                }
                n = in.read(buffer, 0, want);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                long before = written;
                written += n;
                markBlocks(before, written, length);
                if (length > 0) {
                    setProgress(Math.min(0.99, (double) written / length));
                }
                checkAbort();
            }
            if (length >= 0 && written < length) {
                throw new IOException("Incomplete part " + index + ": " + written + " of " + length + " bytes");
            }
            markBlocks(0, written, written);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    /**
     * Records every block that is complete once [0, now) is written.
     */
    private void markBlocks(long before, long now, long length) {
        synchronized (statsLock) {
            long full = now / BLOCK_SIZE;
            for (int block = (int) (before / BLOCK_SIZE); block < full; block++) {
                if (!completedBlocks.contains(block)) {
                    completedBlocks.add(block);
                }
            }
            if (length >= 0 && now >= length && now % BLOCK_SIZE != 0 && !completedBlocks.contains((int) full)) {
                completedBlocks.add((int) full);
            }
        }
    }
}
