/*
 * Fetches the look list and parses it into LookListResponse with the shared Gson instance.
 * onNetworkAnswer then stores the raw JSON text, not the parsed object, in the look-list JSON
 * cache provider of CacheProviders.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.LookListResponse;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.RequestProvider;

/**
 * The look list from the server; each answer becomes the cached look list of CacheProviders.
 */
public final class GetLookListRequest extends CachedRequest<LookListResponse> {

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.lookList();
    }

    @Override
    protected LookListResponse parse(String json) {
        return NetworkJson.GSON.fromJson(json, LookListResponse.class);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void onNetworkAnswer(String json, LookListResponse value) {
        CacheProviders.JSONCacheProviders.INSTANCE.getLookListCacheProvider.putCache(json);
    }
}
