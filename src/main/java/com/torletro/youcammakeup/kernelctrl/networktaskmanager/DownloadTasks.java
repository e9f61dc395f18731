/*
 * Runs single-file downloads. create makes a DownloadTask. start resolves its URL against the
 * current server domain, submits a Downloader that writes into the temp file, and chains a step
 * that moves the temp file onto the output file. Progress is held in one volatile field: the
 * forwarder updates it from the downloader, and the move sets it to 1.0 once it succeeds.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.guava.TaskHandle;
import com.pf.common.network.Downloader;
import com.pf.common.network.NetworkTaskManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Single-file downloads: a URL into an output file, through a temp file next to it.
 */
public final class DownloadTasks {

    private DownloadTasks() {
    }

    public static DownloadTask create(String url, File outputFile, NetworkTaskManager.TaskPriority priority) {
        return new DownloadTask(url, outputFile, priority);
    }

    /**
     * Downloads into "<output>.tmp" and moves it onto the output file when complete. On failure
     * both files are removed (see DownloadCallback).
     */
    public static final class DownloadTask {
        private final String url;
        private final File outputFile;
        private final File tempFile;
        private final NetworkTaskManager.TaskPriority priority;
        /**
         * This is volatile so that a value written from the downloader's progress callback is
         * visible to threads that read getProgress.
         */
        private volatile double progress;

        DownloadTask(String url, File outputFile, NetworkTaskManager.TaskPriority priority) {
            this.url = url;
            this.outputFile = outputFile;
            // The temp file sits beside the output, e.g. "/a/b.zip" gives "/a/b.zip.tmp", so the
            // final rename stays within one directory.
            this.tempFile = new File(outputFile.getPath() + ".tmp");
            // A null priority falls back to NORMAL.
            this.priority = priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL;
        }

        public File getOutputFile() {
            return outputFile;
        }

        public File getTempFile() {
            return tempFile;
        }

        public double getProgress() {
            return progress;
        }

        public void updateProgress(double progress) {
            this.progress = progress;
        }

        /**
         * Starts the download; the future completes with the output file.
         */
        public ListenableFuture<File> start(NetworkTaskManager manager, TaskHandle handle) {
            // An empty URL, or one that resolves to empty, fails the future at once, before
            // URI.create or any request is reached.
            if (!isDownloadable(url)) {
                return Futures.immediateFailedFuture(new IOException("Bad download url: " + url));
            }
            Downloader downloader = new Downloader.Builder(URI.create(NetworkManager.resolveUrl(url)), tempFile)
                    .setPriority(priority)
                    .setExecutor(NetworkExecutors.get())
                    .build();
            final ProgressForwarder forwarder = new ProgressForwarder(this);
            downloader.setProgressListener(forwarder::onProgress);
            ListenableFuture<File> downloaded = manager.submit(downloader);
            // DownloadCallback watches the raw download, and the transform then runs the move.
            // Both run on the direct executor, that is, on the thread that completes the download.
            Futures.addCallback(downloaded, new DownloadCallback(this), MoreExecutors.directExecutor());
            return Futures.transformAsync(downloaded, DownloadFileFunction.create(this, handle), MoreExecutors.directExecutor());
        }

        /**
         * Moves the downloaded temp file onto the output file.
         */
        static ListenableFuture<File> access$3000(DownloadTask owner, TaskHandle handle, File downloaded) {
            try {
                File target = owner.outputFile;
                // An existing output is deleted first, because File.renameTo does not reliably
                // replace an existing file.
                if (target.exists() && !target.delete()) {
                    throw new IOException("Can't replace " + target);
                }
                if (!downloaded.renameTo(target)) {
                    throw new IOException("Can't rename " + downloaded + " to " + target);
                }
                // Progress reaches 1.0 only after the output file is in place.
                owner.updateProgress(1.0);
                return Futures.immediateFuture(target);
            } catch (IOException e) {
                // The IOException is returned as a failed future rather than thrown, so the future
                // returned by start fails with it.
                return Futures.immediateFailedFuture(e);
            }
        }

        /**
         * Whether a URL can be downloaded (not empty).
         */
        static boolean access$3200(String url) {
            return isDownloadable(url);
        }

        /**
         * The finished output file of the owner.
         */
        static Object access$4500(DownloadTask owner, TaskHandle handle) {
            return owner.outputFile;
        }

        private static boolean isDownloadable(String url) {
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(NetworkManager.resolveUrl(url));
        }
    }
}
