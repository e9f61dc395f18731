/*
 * Describes and starts the download of one look zip. A Builder collects the look, the target file
 * (from the look's guid and resolved URL, or given directly), a download key, a priority and
 * listeners. start() resolves the look's download URL again and builds a Downloader that runs on
 * the shared NetworkExecutors pool. It submits that Downloader to the task manager held by
 * NetworkSingletons and passes request start, progress and the future's outcome to a copy of the
 * listener list taken at that moment. Listeners added after start() are not told about that
 * download.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.database.ymk.look.LookMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.check.Checks;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadListener;
import com.pf.common.network.Downloader;
import com.pf.common.network.Downloads;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The download of a look zip, described by a Builder and followed by download listeners.
 */
public final class NetworkTask {

    /**
     * Not instantiable; only the nested Builder is used.
     */
    private NetworkTask() {
    }

    /**
     * Describes a look zip download: which look, into which file, under which key, followed by
     * which listeners. start() runs it.
     */
    public static final class Builder {
        private final LookMetadata look;
        private final File file;
        private boolean isLook;
        /**
         * Stays DEFAULT unless setKey gets a non-null key, so getKey() never returns null.
         */
        private Downloads.Key key = DownloadKey.DEFAULT;
        private final List<DownloadListener> listeners = new ArrayList<>();
        private com.pf.common.network.NetworkTaskManager.TaskPriority priority =
                com.pf.common.network.NetworkTaskManager.TaskPriority.NORMAL;

        /**
         * Both checks throw at once, so forLookFile(look, null) fails here and not later inside
         * start().
         */
        private Builder(LookMetadata look, File file) {
            this.look = Checks.requireNonNull(look, "look can't be null");
            this.file = Checks.requireNonNull(file, "file can't be null");
        }

        /**
         * Into the look's zip file under the download folder.
         */
        public static Builder forLook(LookMetadata look) {
            URI uri = URI.create(NetworkManager.resolveUrl(look.getDownloadUrl()));
            // The zip's path comes from the look's guid and the resolved URI, so it depends on the
            // server URL that applies at the time forLook is called.
            return new Builder(look, DownloadPaths.getZipFile(look.getGuid(), uri));
        }

        /**
         * Into the given file.
         */
        public static Builder forLookFile(LookMetadata look, File file) {
            return new Builder(look, file);
        }

        public Builder setLook(boolean isLook) {
            this.isLook = isLook;
            return this;
        }

        public boolean isLook() {
            return isLook;
        }

        public Builder setKey(Downloads.Key key) {
            // A null key is not stored; it resets the key to DEFAULT.
            this.key = key != null ? key : DownloadKey.DEFAULT;
            return this;
        }

        public Builder setPriority(com.pf.common.network.NetworkTaskManager.TaskPriority priority) {
            // Unlike setKey, a null priority is rejected instead of replaced with a default.
            this.priority = Checks.requireNonNull(priority, "priority can't be null");
            return this;
        }

        /**
         * Checks the description (the look must have a download URL) and returns it.
         */
        public Builder build() {
            // Only the download URL is checked, and the same builder is returned. start() does not
            // call build(), so this check runs only when build() is called first.
            Checks.checkNotNull(look.getDownloadUrl(), "look has no download url");
            return this;
        }

        public Builder withListeners(DownloadListener... newListeners) {
            // Appends without removing duplicates, so a listener passed twice gets every event
            // twice.
            Collections.addAll(listeners, newListeners);
            return this;
        }

        public File getFile() {
            return file;
        }

        public Downloads.Key getKey() {
            return key;
        }

        /**
         * Downloads the zip; the future completes with the file. The listeners hear the request
         * start, the first data, progress, completion or error (or cancellation), and the finish.
         */
        public ListenableFuture<File> start() {
            // Resolved afresh on each start() and not reused from forLook, so the progress events
            // carry the URI that was actually requested.
            final URI uri = URI.create(NetworkManager.resolveUrl(look.getDownloadUrl()));
            // A snapshot, so a later withListeners() call neither changes this download's audience
            // nor alters the list while callbacks iterate over it.
            final List<DownloadListener> targets = new ArrayList<>(listeners);
            // Shared by every progress callback of this download; compareAndSet lets only the
            // first one fire onDownloadStart, even if callbacks come from more than one thread.
            final AtomicBoolean started = new AtomicBoolean();
            for (DownloadListener listener : targets) {
                // Runs on the caller's thread before the download is submitted.
                listener.onRequestStart();
            }
            Downloader downloader = new Downloader.Builder(uri, file)
                    .setKey(key)
                    .setPriority(priority)
                    .setExecutor(NetworkExecutors.get())
                    .build();
            // On the first callback each listener gets onDownloadStart, then onProgress; every
            // later callback only sends onProgress, wrapped with this download's URI.
            downloader.setProgressListener(progress -> {
                if (started.compareAndSet(false, true)) {
                    for (DownloadListener listener : targets) {
                        listener.onDownloadStart();
                    }
                }
                MultiPartTaskManager.Progress event = new MultiPartTaskManager.Progress(uri, progress);
                for (DownloadListener listener : targets) {
                    listener.onProgress(event);
                }
            });
            // The returned future is the task manager's. Cancelling it ends in onFailure below
            // with a CancellationException.
            ListenableFuture<File> future = NetworkSingletons.getTaskManager().submit(downloader);
            // directExecutor runs these callbacks on the thread that completes the future, with no
            // extra hop.
            Futures.addCallback(future, new FutureCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // The events go to one listener at a time: the first listener gets
                    // onDownloadComplete and onFinish before the second gets either.
                    for (DownloadListener listener : targets) {
                        listener.onDownloadComplete();
                        listener.onFinish();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    for (DownloadListener listener : targets) {
                        // A cancelled download sends onCancel, then onError, then onFinish. Any
                        // other failure skips onCancel.
                        if (t instanceof CancellationException) {
                            listener.onCancel();
                        }
                        listener.onError(t);
                        listener.onFinish();
                    }
                }
            }, MoreExecutors.directExecutor());
            return future;
        }
    }
}
