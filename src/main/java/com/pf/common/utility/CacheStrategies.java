package com.pf.common.utility;

/**
 * How a cached network request uses its cache.
 */
public final class CacheStrategies {

    private CacheStrategies() {
    }

    public enum Strategy {
        /**
         * Always asks the server; the answer is stored in the cache.
         */
        ALWAYS_NETWORK,
        /**
         * Answers from the cache when it holds the entry, else asks the server.
         */
        CACHE_FIRST,
        /**
         * Asks the server and falls back to the cache when the request fails.
         */
        NETWORK_FIRST
    }
}
