/*
 * Runs one HTTP download as a prioritized NetworkTask. startOn hands it to an executor once;
 * runImpl loops over attempts, and each downloadOnce opens a connection, streams into the part
 * file and moves it onto the target. Progress sits in a volatile field and goes to the listener
 * set with setProgressListener; it is capped at 0.99 until the file is in place, then set to 1.0.
 * A pause keeps the part file for a later run. A final failure deletes it, tells the callback and
 * throws, so NetworkTask.run fails the future.
 */
package com.pf.common.network;

import com.pf.common.check.Checks;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads one URI into one file. Data go to "<file>.part" first, which is renamed onto the file
 * when complete, so the file only ever holds a whole download. A paused download resumes from the
 * bytes it has (HTTP Range) when it runs again. Failed attempts are retried up to maxRetries
 * times (at most MAX_RETRIES); client errors (4xx) are not retried.
 */
public final class Downloader extends NetworkTask<File> implements Downloads {

    /**
     * A finished download: where it came from and the file it went to.
     */
    public static final class DownloadResult {
        public final URI uri;
        public final File file;

        public DownloadResult(URI uri, File file) {
            this.uri = uri;
            this.file = file;
        }
    }

    private static final String TAG = "Downloader";
    private static final int MAX_RETRIES = 3;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * Bytes per read() call; progress and the pause and cancel checks happen once per chunk.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final URI uri;
    private final File file;
    private final int maxRetries;
    private final Executor executor;
    private final Key key;
    private final DownloadCallback callback;
    /**
     * Guards startOn so the task is handed to an executor at most once, however often it is
     * submitted.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Volatile because the worker thread writes these fields while other threads read getProgress
     * or replace the listener.
     */
    private volatile ProgressListener progressListener;
    private volatile double progress;

    private Downloader(Builder builder) {
        super(builder.priority);
        this.uri = builder.uri;
        this.file = builder.file;
        // Clamped to 0..MAX_RETRIES, so a builder value of 5 gives 3 and -1 gives 0; runImpl makes
        // maxRetries + 1 attempts.
        this.maxRetries = Math.max(0, Math.min(builder.maxRetries, MAX_RETRIES));
        this.executor = builder.executor;
        this.key = builder.key;
        this.callback = builder.callback;
    }

    public URI getUri() {
        return uri;
    }

    public File getFile() {
        return file;
    }

    public Key getKey() {
        return key;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Runs the download once, on the builder's executor if it has one, else on fallback.
     */
    void startOn(Executor fallback) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        (executor != null ? executor : fallback).execute(this);
    }

    private void setProgress(double value) {
        // Stored before notifying, so a listener that calls getProgress sees the value it was
        // given.
        progress = value;
        // Read once into a local, so a concurrent setProgressListener(null) can't clear it between
        // the check and the call.
        ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    @Override
    protected File runImpl() {
        Throwable last = null;
        // attempt runs from 0 to maxRetries inclusive, so the default of 2 gives three tries, each
        // starting with the pause and cancel checks.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            throwIfPaused();
            // A cancelled future ends runImpl here, before the part-file deletion and the callback
            // below.
            if (getFuture().isCancelled()) {
                throw new IllegalStateException("Download cancelled. uri=" + uri);
            }
            try {
                File result = downloadOnce();
                setProgress(1.0);
                return result;
            } catch (AbortByPausedException e) {
                // The pause passes through and keeps the part file, so the next run of this task
                // sends a Range request for the bytes already written.
                throw e;
            } catch (HttpStatusException e) {
                last = e;
                // Any status below 500 stops retrying at once: 4xx, and also 3xx or a 206 to a
                // request without Range, because downloadOnce turns every status except 200 or a
                // resumed 206 into HttpStatusException. 5xx goes on to the next attempt.
                if (e.code < 500) {
                    break;
                }
            } catch (Throwable t) {
                // Other failures (I/O, timeouts, an incomplete body, a cancellation seen
                // mid-stream) are logged and retried; after a cancellation the check at the top
                // ends the loop.
                last = t;
                Log.w(TAG, "[runImpl] attempt " + attempt + " failed. uri=" + uri, t);
            }
        }
        // Reached when attempts run out or a non-retried status broke the loop; last is then
        // always set, since every way here assigns it first.
        new File(file.getPath() + ".part").delete();
        if (callback != null) {
            callback.onError(last);
        }
        throw new RuntimeException("Download failed. uri=" + uri, last);
    }

    private File downloadOnce() throws IOException {
        // getAbsoluteFile gives a bare name such as "a.bin" a real parent, so the directory check
        // also works for relative paths.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("mkdirs() failed at " + parent);
        }
        File part = new File(file.getPath() + ".part");
        // Resume point: a 1000-byte part file left by an earlier attempt leads to the header
        // Range: bytes=1000-.
        long have = part.isFile() ? part.length() : 0;

        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            boolean append = false;
            long total;
            // Append only when the server honoured the range: have = 1000 and a 206 with
            // Content-Length 3000 give total = 4000. A 200 resends the whole body, so have resets
            // to 0 and the part file is overwritten.
            if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                append = true;
                total = have + contentLength(connection);
            } else if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
                total = contentLength(connection);
            } else {
                throw new HttpStatusException(code, uri);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = have;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // With done = 2000 of total = 4000 this reports 0.5. With no known length
                    // (total -1) nothing is reported while streaming.
                    setProgress(Math.min(0.99, (double) done / total));
                }
                // Checked after each write, so a paused download keeps every byte read so far in
                // the part file.
                throwIfPaused();
                if (getFuture().isCancelled()) {
                    throw new java.util.concurrent.CancellationException("Download cancelled. uri=" + uri);
                }
            }
            // Closed before the length check and rename so all bytes are on disk; nulling it keeps
            // the finally block from closing it again.
            out.close();
            out = null;
            // A short body of known length is discarded, not resumed, so the retry starts from
            // zero; without Content-Length the check is skipped.
            if (total > 0 && done != total) {
                part.delete();
                throw new IOException("Incomplete download: " + done + " of " + total + " bytes. uri=" + uri);
            }
            // File.renameTo onto an existing file fails on some platforms, so the old file is
            // removed first; between delete and rename the target is missing.
            if (file.exists() && !file.delete()) {
                throw new IOException("Can't replace " + file);
            }
            if (!part.renameTo(file)) {
                throw new IOException("Can't rename src=\"" + part + "\" to dst=\"" + file + "\"");
            }
            return file;
        } finally {
            // Runs on every exit, including pause and cancellation exceptions.
            closeQuietly(in);
            closeQuietly(out);
            connection.disconnect();
        }
    }

    /**
     * The Content-Length of the answer, or -1 when it has none.
     */
    static long contentLength(HttpURLConnection connection) {
        // Read as text and parsed as a long, which covers sizes beyond int range; a missing or
        // malformed value gives -1.
        String value = connection.getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public String toString() {
        return "Downloader{uri=" + uri + ", file=" + file + ", priority=" + getPriority() + "}";
    }

    /**
     * Carries the status so runImpl can decide on retrying; as an IOException it fits
     * downloadOnce's throws clause.
     */
    static final class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code, URI uri) {
            super("HTTP " + code + ", uri=" + uri);
            this.code = code;
        }
    }

    public static final class Builder {
        private final URI uri;
        private final File file;
        /**
         * Two retries means three attempts; larger values are clamped to MAX_RETRIES when built.
         */
        private int maxRetries = 2;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private Executor executor;
        private Key key = DownloadKey.DEFAULT;
        private DownloadCallback callback;

        public Builder(URI uri, File file) {
            this.uri = Checks.requireNonNull(uri, "uri can't be null");
            this.file = Checks.requireNonNull(file, "file can't be null");
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Checks.requireNonNull(priority, "priority can't be null");
            return this;
        }

        /**
         * Runs the download on this executor instead of the task manager's.
         */
        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setKey(Key key) {
            // A null key becomes DownloadKey.DEFAULT, so getKey never returns null.
            this.key = key != null ? key : DownloadKey.DEFAULT;
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Downloader build() {
            return new Downloader(this);
        }
    }
}
