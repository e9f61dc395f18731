package com.pf.common.downloader;

/**
 * Switches of the multi-part downloader.
 */
public enum Config {
    INSTANCE;

    private volatile boolean reducePoolSize;

    /**
     * Whether a failing download halves the pool size (fewer parallel connections).
     */
    public boolean shouldReducePoolSize() {
        return reducePoolSize;
    }

    public void setReducePoolSize(boolean reducePoolSize) {
        this.reducePoolSize = reducePoolSize;
    }
}
