/*
 * Fetches the list of SKU-set ids. createProvider supplies the parameterless skuSetIds request,
 * and parse reads the JSON answer into SkuSetIdListResponse with the shared Gson instance; the
 * class holds no state of its own.
 */
package com.torletro.youcammakeup.utility.networkcache.query;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.RequestProvider;

/**
 * The ids of all SKU sets, from the server.
 */
public final class SkuSetIdListQuery extends CachedRequest<SkuSetIdListResponse> {

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.skuSetIds();
    }

    @Override
    protected SkuSetIdListResponse parse(String json) {
        // Gson fills the response's fields by name from the JSON; fields missing from the answer
        // are left unset.
        return NetworkJson.GSON.fromJson(json, SkuSetIdListResponse.class);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
