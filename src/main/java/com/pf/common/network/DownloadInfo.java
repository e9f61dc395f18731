package com.pf.common.network;

import java.io.File;

/**
 * Value types of a download: its progress and its result. Download and DownloadInfo name the same
 * types (Download extends this interface).
 */
public interface DownloadInfo {

    /**
     * Progress of one download, as a fraction from 0 to 1.
     */
    class Progress {
        private final Downloads.Key source;
        private final double value;

        public Progress(Downloads.Key source, double value) {
            this.source = source;
            this.value = value;
        }

        public final Downloads.Key getSource() {
            return source;
        }

        public final double getValue() {
            return value;
        }

        /**
         * Same as getValue().
         */
        public final double getProgress() {
            return value;
        }

        @Override
        public String toString() {
            return "Progress{source=" + source + ", value=" + value + "}";
        }
    }

    /**
     * A finished download: what was downloaded and where it is now.
     */
    class Result {
        private final Downloads.Key source;
        private final File file;

        public Result(Downloads.Key source, File file) {
            this.source = source;
            this.file = file;
        }

        public final Downloads.Key getSource() {
            return source;
        }

        public final File getFile() {
            return file;
        }

        @Override
        public String toString() {
            return "Result{source=" + source + ", file=" + file + "}";
        }
    }
}
