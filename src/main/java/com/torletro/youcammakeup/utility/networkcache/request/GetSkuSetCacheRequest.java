/*
 * Fetches SKU sets for a copied list of ids and parses the answer into GuidsSkuSetResponse with
 * the shared Gson instance. The static skuSetListProvider builds the request and is also called by
 * SkuSetListQuery, so both send identical requests for the same ids. The setPriority override
 * returns this typed as GetSkuSetCacheRequest, so calls can be chained.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.InitNetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.GuidsSkuSetResponse;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU sets by id (up to 30), always from the server. Unknown ids are absent from the answer.
 */
public final class GetSkuSetCacheRequest extends CachedRequest<GuidsSkuSetResponse> {

    private final List<String> skuSetIds;

    public GetSkuSetCacheRequest(List<String> skuSetIds) {
        this.skuSetIds = new ArrayList<>(skuSetIds);
    }

    @Override
    protected RequestProvider createProvider() {
        return skuSetListProvider(skuSetIds);
    }

    /**
     * The SKU-set list request of these ids, in the preview or default mode of the session.
     */
    public static RequestProvider skuSetListProvider(List<String> skuSetIds) {
        // The mode is read from InitNetworkTask on every call, so a change to preview mode affects
        // only providers built afterwards. The second argument is always false here.
        return RequestProviders.skuSetList(skuSetIds, false,
                InitNetworkTask.isPreviewMode() ? GetSkuSetList.Mode.PREVIEW : GetSkuSetList.Mode.DEFAULT);
    }

    @Override
    protected GuidsSkuSetResponse parse(String json) {
        return NetworkJson.GSON.fromJson(json, GuidsSkuSetResponse.class);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    public GetSkuSetCacheRequest setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }
}
