/*
 * Stateless shared collector that copies each emitted map into the accumulating ConcurrentHashMap;
 * an entry whose key is already present replaces the earlier value, so the last map to arrive
 * wins.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import io.reactivex.functions.BiConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MapMergeConsumer implements BiConsumer<ConcurrentHashMap, Map> {

    private static final MapMergeConsumer INSTANCE = new MapMergeConsumer();

    private MapMergeConsumer() {
    }

    public static BiConsumer<ConcurrentHashMap, Map> getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(ConcurrentHashMap map, Map kv) {
        // ConcurrentHashMap rejects null keys and values, so a map holding one makes putAll throw
        // and the collect fails.
        map.putAll(kv);
    }
}
