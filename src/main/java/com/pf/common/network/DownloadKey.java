package com.pf.common.network;

/**
 * Common download keys.
 */
public final class DownloadKey {

    /**
     * The key of downloads that were given none.
     */
    public static final Downloads.Key DEFAULT = new Downloads.Key("");

    private DownloadKey() {
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * A key for the download of this URL; a null URL gives DEFAULT.
         */
        public static Downloads.Key create(String url) {
            return url == null ? DEFAULT : new Downloads.Key(url);
        }
    }
}
