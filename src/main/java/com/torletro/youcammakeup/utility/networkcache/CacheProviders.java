package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.LookListResponse;
import com.pf.common.utility.Log;

/**
 * Named entries of the network cache that the SDK reads directly: the last look list and the last
 * server status.
 */
public final class CacheProviders {

    private CacheProviders() {
    }

    /**
     * Reads and removes one named cache entry.
     */
    public abstract static class JSONCacheProvider<T> {
        private final String key;

        JSONCacheProvider(String key) {
            this.key = key;
        }

        abstract T parse(String json) throws Exception;

        /**
         * The cached value, or null when there is none (or it does not parse).
         */
        public T getCache() {
            String json = NetworkCache.get(key);
            if (json == null) {
                return null;
            }
            try {
                return parse(json);
            } catch (Exception e) {
                Log.w("CacheProviders", "[getCache] unreadable cache. key=" + key, e);
                return null;
            }
        }

        public void putCache(String json) {
            NetworkCache.put(key, json);
        }

        public void deleteCache() {
            NetworkCache.delete(key);
        }
    }

    /**
     * The last status answer (the status snapshot the SKU sync compares against).
     */
    public static final class StatusHelper extends JSONCacheProvider<GetStatusResponse> {
        StatusHelper() {
            super("provider/status");
        }

        @Override
        GetStatusResponse parse(String json) throws Exception {
            return new GetStatusResponse(json);
        }

        /**
         * The last status answer, or null.
         */
        public GetStatusResponse getCached() {
            return getCache();
        }
    }

    public enum JSONCacheProviders {
        INSTANCE;

        public final StatusHelper statusHelper = new StatusHelper();

        /**
         * The last look list.
         */
        public final JSONCacheProvider<LookListResponse> getLookListCacheProvider = new JSONCacheProvider<LookListResponse>("provider/lookList") {
            @Override
            LookListResponse parse(String json) {
                return NetworkJson.GSON.fromJson(json, LookListResponse.class);
            }
        };
    }
}
