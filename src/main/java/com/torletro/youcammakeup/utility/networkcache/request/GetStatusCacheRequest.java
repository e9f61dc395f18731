/*
 * Fetches the server status and parses the raw JSON through the GetStatusResponse constructor. Its
 * cache key depends only on the country code. onNetworkAnswer writes each answer's JSON text into
 * the statusHelper cache of CacheProviders, and setPriority returns this typed for chaining.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;

/**
 * The server status (last change of each SKU type and of the look list). Each answer also becomes
 * the status snapshot of CacheProviders.
 */
public final class GetStatusCacheRequest extends CachedRequest<GetStatusResponse> {

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.status();
    }

    @Override
    protected GetStatusResponse parse(String json) throws Exception {
        return new GetStatusResponse(json);
    }

    @Override
    protected String getCacheKey() {
        // Example: with country code US the key is status?country=US; another country gives a
        // different key.
        return "status?country=" + SettingHelper.getCountryCode();
    }

    @Override
    protected void onNetworkAnswer(String json, GetStatusResponse value) {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.putCache(json);
    }

    @Override
    public GetStatusCacheRequest setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }
}
