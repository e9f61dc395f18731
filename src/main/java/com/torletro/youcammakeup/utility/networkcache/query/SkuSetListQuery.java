/*
 * Fetches full SKU sets for a fixed list of ids. createProvider reuses
 * GetSkuSetCacheRequest.skuSetListProvider, so this query sends the same request as
 * GetSkuSetCacheRequest, including its preview or default mode; parse reads the answer into
 * SkuSetListResponse with the shared Gson instance.
 */
package com.torletro.youcammakeup.utility.networkcache.query;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuSetCacheRequest;
import com.pf.common.network.RequestProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKU sets of these ids, in full, from the server.
 */
public final class SkuSetListQuery extends CachedRequest<SkuSetListResponse> {

    private final List<String> skuSetIds;

    public SkuSetListQuery(List<String> skuSetIds) {
        // Copying means later changes to the caller's list do not alter the ids sent; a null list
        // throws here.
        this.skuSetIds = new ArrayList<>(skuSetIds);
    }

    @Override
    protected RequestProvider createProvider() {
        return GetSkuSetCacheRequest.skuSetListProvider(skuSetIds);
    }

    @Override
    protected SkuSetListResponse parse(String json) {
        return NetworkJson.GSON.fromJson(json, SkuSetListResponse.class);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
