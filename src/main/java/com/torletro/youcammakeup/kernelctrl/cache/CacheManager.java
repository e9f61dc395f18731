package com.torletro.youcammakeup.kernelctrl.cache;

import com.pf.common.utility.Log;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the registered holders of cached data that a cache was cleared. A clear names a
 * namespace (ALL_NAMESPACES for every one) and optionally a key, and carries a token that tells
 * one clear from another.
 */
public final class CacheManager {
    public static final long ALL_NAMESPACES = -1L;

    private static final Set<OnCacheClearListener> LISTENERS = new CopyOnWriteArraySet<>();

    private CacheManager() {
    }

    public static void addOnCacheClearListener(OnCacheClearListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void removeOnCacheClearListener(OnCacheClearListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Notifies every listener that the key's cache in the namespace (a null key: all of the
     * namespace) was cleared. Returns the token the listeners got.
     */
    public static UUID clear(long namespaceId, Object key) {
        UUID token = UUID.randomUUID();
        Log.info("CacheManager", "clear namespace=" + namespaceId + ", key=" + key + ", token=" + token);
        for (OnCacheClearListener listener : LISTENERS) {
            listener.onCacheClear(namespaceId, key, token);
        }
        return token;
    }

    public static UUID clearAll() {
        return clear(ALL_NAMESPACES, null);
    }

    public interface OnCacheClearListener {
        void onCacheClear(long namespaceId, Object key, UUID token);
    }
}
