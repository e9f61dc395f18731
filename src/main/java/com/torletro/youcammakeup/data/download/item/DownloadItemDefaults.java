package com.torletro.youcammakeup.data.download.item;

/**
 * Default values of downloaded-item rows.
 */
public final class DownloadItemDefaults {

    /**
     * Where downloaded items come from: the content server.
     */
    public static final String SOURCE_SERVER = "server";

    private DownloadItemDefaults() {
    }

    public static String source() {
        return SOURCE_SERVER;
    }
}
