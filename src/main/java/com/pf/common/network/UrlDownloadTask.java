/*
 * Downloads one URI into one file and starts the download as soon as the task is built. The
 * constructor configures a Downloader from the builder's settings, submits it to the manager and
 * ties this task's future to the downloader's result. getProgress reads progress from the
 * downloader, and progress is also pushed through notifyProgress. cancel stops both the task and
 * the downloader. A URI, a file and a manager are required before build; the callback and the
 * executor may stay null.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.check.Checks;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;

/**
 * Downloads one URL into one file. It starts when built; the download calls observe it.
 */
public final class UrlDownloadTask extends FileDownloadTask {

    /**
     * Set up once in the constructor, then read by getProgress and cancel for the task's whole
     * life.
     */
    private final Downloader downloader;

    private UrlDownloadTask(Builder builder, NetworkTaskManager manager) {
        // The task's key is derived from the URI's string form, so two tasks for the same URI get
        // keys from the same input.
        super(DownloadKey.Factory.create(builder.uri.toString()), builder.file);
        this.downloader = new Downloader.Builder(builder.uri, builder.file)
                .setPriority(builder.priority)
                .setExecutor(builder.executor)
                .setKey(getSource())
                .setMaxRetries(builder.maxRetries)
                .setCallback(builder.callback)
                .build();
        // Set before the downloader is submitted, so the listener is in place for the whole run.
        downloader.setProgressListener(this::notifyProgress);
        // Copied to a final local so the anonymous callback below can use it.
        final DownloadCallback callback = builder.callback;
        ListenableFuture<File> result = manager.submit(downloader);
        // Runs on the thread that completes the future, because of directExecutor. The builder's
        // callback is told only on success, and only when one was set.
        Futures.addCallback(result, new FutureCallback<File>() {
            @Override
            public void onSuccess(File file) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, MoreExecutors.directExecutor());
        // From here on, this task's future completes with the downloader's file or with its
        // failure.
        getFuture().setFuture(result);
    }

    @Override
    public double getProgress() {
        return downloader.getProgress();
    }

    @Override
    public boolean cancel() {
        // The task is cancelled first, then the downloader's future without interrupting it. The
        // result reports only whether the task itself was cancelled.
        boolean cancelled = super.cancel();
        downloader.getFuture().cancel(false);
        return cancelled;
    }

    public static final class Builder {
        private URI uri;
        private File file;
        private DownloadCallback callback;
        private Executor executor;
        /**
         * Defaults are two retries and NORMAL priority. The callback and the executor stay null
         * unless their setters are called.
         */
        private int maxRetries = 2;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

        public Builder setUri(URI uri) {
            this.uri = Checks.requireNonNull(uri, "uri can't be null");
            return this;
        }

        public Builder setFile(File file) {
            this.file = Checks.requireNonNull(file, "file can't be null");
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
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
         * Starts the download through manager.
         */
        public UrlDownloadTask build(NetworkTaskManager manager) {
            // The URI and the file have no defaults, so build fails at once when either setter was
            // never called.
            Checks.requireNonNull(uri, "uri not set");
            Checks.requireNonNull(file, "file not set");
            return new UrlDownloadTask(this, Checks.requireNonNull(manager, "manager can't be null"));
        }
    }
}
