/*
 * Builds DownloadListener instances for look downloads: NO_OP ignores every callback, while create
 * returns a listener that times a download and sends MCSDKDownloadLookEvent events. The reporting
 * listener shares state across its callbacks. onRequestStart records a nanosecond start time, and
 * onDownloadStart and onDownloadComplete then send START_DOWNLOAD and COMPLETE_DOWNLOAD with the
 * milliseconds elapsed since that time. onCancel sets a flag that stops onError from sending
 * FAIL_DOWNLOAD. For the timed events to be sent at all, onRequestStart has to be called before
 * them.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.download;

import com.torletro.youcammakeup.clflurry.MCSDKDownloadLookEvent;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.network.DownloadListener;

import java.util.concurrent.TimeUnit;

public final class DownloadListeners {
    /**
     * A single shared instance is enough because NoOpListener holds no fields.
     */
    public static final DownloadListener NO_OP = new NoOpListener();

    /**
     * Returns a new listener on each call because every listener keeps its own start time and
     * cancel flag; lookGuid becomes the event's look id and fileSizeInSeconds is passed on as the
     * reported file size.
     */
    public static DownloadListener create(MCSDKDownloadLookEvent.Source source, String lookGuid, long fileSizeInSeconds) {
        return new EventReportingListener(lookGuid, fileSizeInSeconds, source);
    }

    /**
     * Gives every callback an empty body, so EventReportingListener only needs to override the
     * callbacks it reports.
     */
    private static class NoOpListener implements DownloadListener {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onProgress(MultiPartTaskManager.Progress progress) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadComplete() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Reports the start, completion and failure of a download as analytics events.
     */
    private static class EventReportingListener extends NoOpListener {
        private final MCSDKDownloadLookEvent.Source source;
        private final long fileSize;
        private final String downloadId;
        /**
         * Stays zero until onRequestStart runs; the start and complete callbacks read zero as "no
         * request start was seen".
         */
        private long startNanos;
        /**
         * Declared volatile, so a write in onCancel is visible to reads in the other callbacks
         * even when they run on different threads.
         */
        private volatile boolean cancelled;

        private EventReportingListener(String downloadId, long fileSize, MCSDKDownloadLookEvent.Source source) {
            this.downloadId = downloadId;
            this.fileSize = fileSize;
            this.source = source;
        }

        @Override
        public void onRequestStart() {
            startNanos = System.nanoTime();
        }

        @Override
        public void onDownloadStart() {
            if (startNanos == 0) {
                // skip if the request start time was never recorded
                return;
            }

            new MCSDKDownloadLookEvent.Builder(MCSDKDownloadLookEvent.Status.START_DOWNLOAD, source)
                    .setFileSize(fileSize)
                    .setLookGuid(downloadId)
                    .setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos))
                    .setLook(cancelled)
                    .send();
        }

        @Override
        public void onDownloadComplete() {
            if (startNanos == 0) {
                // skip if the request start time was never recorded
                return;
            }

            new MCSDKDownloadLookEvent.Builder(MCSDKDownloadLookEvent.Status.COMPLETE_DOWNLOAD, source)
                    .setFileSize(fileSize)
                    .setLookGuid(downloadId)
                    .setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos))
                    .setLook(cancelled)
                    .send();
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
            // Only sets the flag; no cancel event is sent, and any later onError returns without
            // reporting.
            cancelled = true;
        }

        @Override
        public void onError(Throwable e) {
            if (cancelled) {
                // do not send failure log if download is cancelled
                return;
            }

            // Unlike the start and complete events, the failure event carries no elapsed time and
            // is sent even if onRequestStart never ran.
            new MCSDKDownloadLookEvent.Builder(MCSDKDownloadLookEvent.Status.FAIL_DOWNLOAD, source)
                    .setFileSize(fileSize)
                    .setLookGuid(downloadId)
                    .setLook(cancelled)
                    .send();
        }
    }
}
