/*
 * Fetches look metadata for a fixed list of guids, copied once at construction and kept as the
 * only state. parse splits the answer into per-look JSON objects through
 * LookMetadataQuery.parseItems and wraps each in a LookMetadata. onNetworkAnswer passes the whole
 * answer text to LookMetadataQuery.remember.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.database.ymk.metadata.LookMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.pf.common.network.RequestProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of up to 30 looks, from the server, in request order. Each look's JSON is also
 * kept (see LookMetadataQuery.getCachedJson) for its download.
 */
public final class GetLookMetadataRequest extends CachedRequest<List<LookMetadata>> {

    private final List<String> guids;

    public GetLookMetadataRequest(List<String> guids) {
        this.guids = new ArrayList<>(guids);
    }

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.lookMetadata(guids);
    }

    @Override
    protected List<LookMetadata> parse(String json) throws Exception {
        // The result follows the order parseItems returns, with one LookMetadata per item; an
        // answer with no items gives an empty list.
        List<JSONObject> items = LookMetadataQuery.parseItems(json);
        List<LookMetadata> result = new ArrayList<>(items.size());
        for (JSONObject item : items) {
            result.add(new LookMetadata(item));
        }
        return result;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onNetworkAnswer(String json, List<LookMetadata> value) {
        LookMetadataQuery.remember(json);
    }
}
