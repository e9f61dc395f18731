package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skutree.SkuTreeResponse;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The SKUs of one type. The answer is cached together with the type's last-modified time in the
 * status it was asked under, so an unchanged type is answered from the cache.
 */
public final class GetSkuTreeCacheRequest extends CachedRequest<SkuTreeResponse> {

    private final NetworkTask status;
    private final String type;
    private final String brandId;
    private final List<Object> secretIds;

    public GetSkuTreeCacheRequest(NetworkTask status, String type, String brandId, Collection<?> secretIds) {
        this.status = status;
        this.type = type;
        this.brandId = brandId;
        this.secretIds = secretIds != null ? new ArrayList<Object>(secretIds) : Collections.emptyList();
        // With a status snapshot the cache entry is tied to the type's last change, so it may be
        // used first.
        setCacheStrategy(status != null ? CacheStrategies.Strategy.CACHE_FIRST : CacheStrategies.Strategy.ALWAYS_NETWORK);
    }

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.skuTree(type, brandId, secretIds);
    }

    @Override
    protected SkuTreeResponse parse(String json) {
        return NetworkJson.GSON.fromJson(json, SkuTreeResponse.class);
    }

    @Override
    protected String getCacheKey() {
        long lastModified = status != null ? status.getLastModified(type) : 0;
        return "sku/tree?type=" + type + "&brandId=" + brandId + "&secretIds=" + IdListJoiner.join(secretIds)
                + "&country=" + SettingHelper.getCountryCode() + "&lastModified=" + lastModified;
    }

    @Override
    public GetSkuTreeCacheRequest setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }
}
