/*
 * Builders that gather a priority and a cache strategy, defaulting to NORMAL and ALWAYS_NETWORK,
 * and hand them to a fresh cached request on each build(). QuerySkuTreeRequest runs
 * GetSkuTreeCacheRequest and turns its SKUs into tree items with numeric timestamps.
 * MetadataByGuidsRequest runs NetworkCache.SkuRequest for the guids of such items, and
 * MetadataRequest forwards to it. Settings have to be made before build(), because the request
 * copies them only then.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskResultCollection;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skutree.SkuTreeResponse;
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuTreeCacheRequest;
import com.google.common.primitives.Longs;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CacheStrategies;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builder-style SKU tree and SKU metadata queries: set priority and cache strategy, then build()
 * the Single.
 */
public final class NetworkCacheBuilder {

    private NetworkCacheBuilder() {
    }

    /**
     * The self type B lets priority() and strategy() return the subclass, so a chain can end with
     * that subclass's build().
     */
    abstract static class Builder<T, B extends Builder<T, B>> {
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        CacheStrategies.Strategy strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;

        @SuppressWarnings("unchecked")
        public B priority(NetworkTaskManager.TaskPriority priority) {
            // Null restores the default instead of being stored.
            this.priority = priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B strategy(CacheStrategies.Strategy strategy) {
            this.strategy = strategy != null ? strategy : CacheStrategies.Strategy.ALWAYS_NETWORK;
            return (B) this;
        }

        public abstract Single<T> build();
    }

    /**
     * The SKUs of one type, as tree items.
     */
    public static final class QuerySkuTreeRequest extends Builder<TaskResultCollection.SkuTreeResponse, QuerySkuTreeRequest> {
        private final NetworkTask status;
        private final String type;
        private final String brandId;
        private final Collection<?> secretIds;

        public QuerySkuTreeRequest(NetworkTask status, String type, String brandId, Collection<?> secretIds) {
            this.status = status;
            this.type = type;
            this.brandId = brandId;
            // Null secret ids are passed on as an empty collection.
            this.secretIds = secretIds != null ? secretIds : Collections.emptyList();
        }

        @Override
        public Single<TaskResultCollection.SkuTreeResponse> build() {
            GetSkuTreeCacheRequest request = new GetSkuTreeCacheRequest(status, type, brandId, secretIds);
            // The builder's values replace whatever priority or strategy the request had when it
            // was created.
            request.setPriority(priority).setCacheStrategy(strategy);
            return request.query().map(QuerySkuTreeRequest::toTreeResponse);
        }

        static TaskResultCollection.SkuTreeResponse toTreeResponse(SkuTreeResponse response) {
            List<TaskResultCollection.SkuTreeResponse.SkuTreeItem> items = new ArrayList<>();
            for (SkuTreeResponse.Sku sku : response.getSkus()) {
                items.add(new TaskResultCollection.SkuTreeResponse.SkuTreeItem(sku.guid, toLong(sku.lastModified)));
            }
            // The tree's lastModified and each SKU's lastModified are turned into longs by toLong
            // below.
            return new TaskResultCollection.SkuTreeResponse(response.type, toLong(response.lastModified), items);
        }

        private static long toLong(String text) {
            // Longs.tryParse gives null for text that is not a number or is out of range, so e.g.
            // "1500" becomes 1500 while "abc", "" or null become 0.
            Long value = text != null ? Longs.tryParse(text) : null;
            return value != null ? value : 0;
        }
    }

    /**
     * The metadata of tree items (one request, up to 30 items). CACHE_FIRST uses a cached answer
     * of the same guids.
     */
    public static class MetadataByGuidsRequest extends Builder<TaskResultCollection.TaskResult, MetadataByGuidsRequest> {
        /**
         * Guids follow the items' order, and duplicates are kept.
         */
        private final List<String> guids = new ArrayList<>();

        public MetadataByGuidsRequest(Collection<TaskResultCollection.SkuTreeResponse.SkuTreeItem> items) {
            for (TaskResultCollection.SkuTreeResponse.SkuTreeItem item : items) {
                guids.add(item.getGuid());
            }
        }

        @Override
        public Single<TaskResultCollection.TaskResult> build() {
            // The false (ALWAYS_NETWORK) is replaced on the next line, so a CACHE_FIRST chosen
            // through strategy() still reaches the request. No secret ids are sent.
            NetworkCache.SkuRequest request = new NetworkCache.SkuRequest(guids, Collections.<String>emptyList(), false);
            request.setPriority(priority).setCacheStrategy(strategy);
            return request.query().map(response -> new TaskResultCollection.TaskResult(response.getSkus()));
        }
    }

    /**
     * Same request as MetadataByGuidsRequest, used when the metadata are read straight from the
     * server.
     */
    public static final class MetadataRequest extends Builder<TaskResultCollection.TaskResult, MetadataRequest> {
        private final MetadataByGuidsRequest delegate;

        public MetadataRequest(Collection<TaskResultCollection.SkuTreeResponse.SkuTreeItem> items) {
            this.delegate = new MetadataByGuidsRequest(items);
        }

        @Override
        public Single<TaskResultCollection.TaskResult> build() {
            // The builder's current values are copied into the delegate at build time, so settings
            // made on this builder take effect.
            return delegate.priority(priority).strategy(strategy).build();
        }
    }
}
