package com.torletro.youcammakeup.utility.networkcache.look;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.torletro.youcammakeup.utility.networkcache.NetworkCache;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.CacheStrategies;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The download metadata of looks ({"status":"OK","itemList":[..]}), in request order. Every look
 * answered by the server is kept in the network cache under its guid, so a later query may be
 * answered from there.
 * <p>
 * networkFirst asks the server first (else the cache is used when it holds every look);
 * updateCache stores the answer; keepCache answers from the cache when the server fails.
 */
public class LookMetadataQuery extends CachedRequest<List<MakeupItemMetadata>> {

    private final List<String> guids;
    private final boolean networkFirst;
    private final boolean updateCache;
    private final boolean keepCache;

    public LookMetadataQuery(List<String> guids) {
        this(guids, false, true, true);
    }

    public LookMetadataQuery(List<String> guids, boolean networkFirst, boolean updateCache, boolean keepCache) {
        this.guids = new ArrayList<>(guids);
        this.networkFirst = networkFirst;
        this.updateCache = updateCache;
        this.keepCache = keepCache;
        if (networkFirst) {
            setCacheStrategy(keepCache ? CacheStrategies.Strategy.NETWORK_FIRST : CacheStrategies.Strategy.ALWAYS_NETWORK);
        } else {
            setCacheStrategy(CacheStrategies.Strategy.CACHE_FIRST);
        }
    }

    private static String keyOf(String guid) {
        return "look/metadata/" + guid;
    }

    /**
     * The elements of the answer's "itemList".
     */
    public static List<JSONObject> parseItems(String json) throws Exception {
        JSONArray array = new JSONObject(json).optJSONArray("itemList");
        if (array == null) {
            return Collections.emptyList();
        }
        List<JSONObject> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /**
     * Keeps each look of a metadata answer under its guid.
     */
    public static void remember(String json) {
        try {
            for (JSONObject item : parseItems(json)) {
                String guid = item.optString("guid");
                if (!guid.isEmpty() && item.optInt("status", 0) == 0) {
                    NetworkCache.put(keyOf(guid), item.toString());
                }
            }
        } catch (Exception ignore) {
            // an unreadable answer keeps nothing
        }
    }

    /**
     * The kept JSON of this look, or null.
     */
    public static JSONObject getCachedJson(String guid) {
        String json = NetworkCache.get(keyOf(guid));
        try {
            return json != null ? new JSONObject(json) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drops the kept JSON of this look.
     */
    public static void forget(String guid) {
        NetworkCache.delete(keyOf(guid));
    }

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.lookMetadata(guids);
    }

    @Override
    protected List<MakeupItemMetadata> parse(String json) throws Exception {
        List<JSONObject> items = parseItems(json);
        List<MakeupItemMetadata> result = new ArrayList<>(items.size());
        for (JSONObject item : items) {
            result.add(new MakeupItemMetadata(item));
        }
        return result;
    }

    /**
     * Per-look entries are kept by remember(), so the whole answer is not stored again; the cache
     * read assembles the looks from their entries.
     */
    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    public io.reactivex.Maybe<List<MakeupItemMetadata>> fromCache() {
        return io.reactivex.Maybe.fromCallable(() -> {
            List<MakeupItemMetadata> result = new ArrayList<>(guids.size());
            for (String guid : guids) {
                JSONObject json = getCachedJson(guid);
                if (json == null) {
                    return null;
                }
                result.add(new MakeupItemMetadata(json));
            }
            return result;
        });
    }

    @Override
    protected void onNetworkAnswer(String json, List<MakeupItemMetadata> value) {
        if (updateCache) {
            remember(json);
        }
    }

    @Override
    public LookMetadataQuery setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }
}
