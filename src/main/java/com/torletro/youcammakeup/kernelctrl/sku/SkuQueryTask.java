/*
 * Fetches SKU metadata and delivers it as one SkuResult holding a Collection, driven by an
 * immutable SkuQueryConfig. queryMetadata picks between a NetworkTask-driven query through
 * SkuMetadataQuery and a query by guids through TreeCallable and SkuChunkQueryFunction. Both feed
 * processObservable, which retries, maps and gathers every item into one list. Two static steps
 * act on a server reply: handleSyncInfo applies reset and retirement flags to SkuManager, and
 * checkMetadataStatus sorts SKUs by status and enforces the fail and filter flags. The task itself
 * is passed on as the CancelChecker.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.NetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.GetSkuTask;
import com.torletro.youcammakeup.utility.networkcache.NetworkCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class SkuQueryTask implements CancelChecker {
    final SkuQueryConfig request;
    /**
     * Volatile so a value written on one thread is seen by isCancelled on any other.
     */
    private volatile boolean canceled;

    SkuQueryTask(SkuQueryConfig request) {
        this.request = request;
    }

    public Single<SkuResult<Collection<SkuMetadata>>> queryMetadata() {
        Observable processObservable;
        Log.b("SkuManager", "begine query sku metadata, withoutConstraint= " + this.request.withoutConstraint + ", brandId=" + this.request.brandId + ", setting.secretIds=" + this.request.secretIds);
        // The task branch ignores guids and passes this task as the CancelChecker, along with
        // guidList, brandId, secretIds, priority and withoutConstraint.
        if (this.request.task != null) {
            processObservable = SkuMetadataQuery.querySkuMetadata(this.request.task, this.request.guidList, this.request.brandId, this.request.secretIds, this.request.priority, this, this.request.withoutConstraint).toObservable();
            return processObservable(processObservable);
        }

        // Bad input is returned as a SkuResult carrying an exception rather than as an error
        // signal, so subscribers receive a successful Single and must inspect the result.
        if (CollectionUtils.isEmpty(this.request.guids)) {
            return Single.just(new SkuResult<>(new IllegalAccessException("you must setup one of status/guidList(not empty) to builder!")));
        }

        // The guid path does not support withoutConstraint, so that combination is rejected the
        // same way, before any network work.
        if (this.request.withoutConstraint) {
            return Single.just(new SkuResult<>(new IllegalAccessException("query sku withoutConstraint by GUIDs not implemented!")));
        }

        // flattenAsObservable with the identity function emits each element of the Iterable the
        // callable returns as its own item. flatMapSingle subscribes to each chunk query without
        // waiting for earlier ones, so results may arrive out of chunk order.
        processObservable = Single.fromCallable(TreeCallable.create(this)).flattenAsObservable(Functions.identity())
                .flatMapSingle(SkuChunkQueryFunction.create(this));
        return processObservable(processObservable);
    }

    // Splits the requested GUIDs into chunks of 30 per server query.
    static Iterable<List<String>> partitionGuids(SkuQueryTask task) {
        // For 65 guids this yields lists of 30, 30 and 5, and an empty input yields no lists.
        return Iterables.partition(task.request.guids, 30);
    }

    /**
     * Builds one server request for a single chunk; cacheKeys, useCache and priority come from the
     * config, so every chunk of a task shares them.
     */
    static SingleSource queryGuids(SkuQueryTask task, List<String> guids) {
        return new NetworkCache.SkuRequest(guids, task.request.cacheKeys, task.request.useCache)
                .setPriority(task.request.priority)
                .build();
    }

    /**
     * observeOn moves the later steps onto SkuManager.scheduler. retry(2) resubscribes upstream up
     * to two more times on error, three attempts in all, but errors raised in the maps below it
     * are not retried. onErrorReturn turns any error reaching it into the item SkuErrorHandler
     * supplies, so the Single ends with a value instead of failing. flatMapIterable and toList
     * gather all items into one List, which is empty if nothing was emitted.
     */
    private Single<SkuResult<Collection<SkuMetadata>>> processObservable(Observable<SkuSyncInfo> processObservables) {
        return processObservables.observeOn(SkuManager.scheduler)
                .retry(2L)
                .map(SkuTaskResultMapper.getInstance())
                .map(SkuMetadataMapper.create(this))
                .onErrorReturn(SkuErrorHandler.getInstance())
                .flatMapIterable(SkuIterableFlattener.getInstance())
                .toList()
                .map(SkuListCollector.getInstance());
    }

    /**
     * The reset runs before retired SKUs are marked, and the reply's response is returned
     * unchanged whatever the flags were.
     */
    static GetSkuTask.Response handleSyncInfo(SkuSyncInfo syncInfo) {
        Log.b("SkuManager", "get all sku metadata from server, check if need reset or mark delete");
        if (syncInfo.needReset) {
            Log.b("SkuManager", "reset SkuManager data");
            SkuManager.getInstance().resetData();
        }
        if (!CollectionUtils.isEmpty(syncInfo.retiredSkus)) {
            Log.b("SkuManager", "mark retired sku as deleted");
            // ImmutableList.copyOf takes a snapshot of the retired list and throws
            // NullPointerException if it holds a null element.
            SkuManager.markAsDeleted(ImmutableList.copyOf(syncInfo.retiredSkus));
        }
        Log.b("SkuManager", "finish reset or mark delete, continue next flow");
        return syncInfo.response;
    }

    /**
     * Every SKU lands in allSkus, and OK, NOT_FOUND and NOT_SUPPORT also go to their own list;
     * other statuses stay only in allSkus. Example with statuses OK, NOT_FOUND, NOT_SUPPORT, OK:
     * default flags throw TemplateNotFoundException. With both fail flags off and onlySupported
     * on, the result holds the two OK SKUs; with onlySupported off it holds all four in reply
     * order.
     */
    static SkuResult<Collection<SkuMetadata>> checkMetadataStatus(SkuQueryTask task, GetSkuTask.Response response) {
        Log.b("SkuManager", "begin check sku metadata status");
        List<SkuMetadata> allSkus = new LinkedList<>();
        List<SkuMetadata> notFoundSkus = new LinkedList<>();
        List<SkuMetadata> notSupportedSkus = new LinkedList<>();
        List<SkuMetadata> supportedSkus = new LinkedList<>();
        for (SkuMetadata metadata : response.getSkus()) {
            allSkus.add(metadata);
            switch (metadata.getStatus()) {
                case NOT_SUPPORT:
                    notSupportedSkus.add(metadata);
                    continue;
                case NOT_FOUND:
                    notFoundSkus.add(metadata);
                    continue;
                case OK:
                    supportedSkus.add(metadata);
                    continue;
                default:
                    continue;
            }
        }
        Log.b("SkuManager", "finish check sku metadata status");
        // Not-found is checked first, so when both kinds are present and both fail flags are set,
        // TemplateNotFoundException wins. With the flag off, missing SKUs are only logged and stay
        // in allSkus.
        if (!notFoundSkus.isEmpty()) {
            Log.e("SkuManager", "sku not found: " + notFoundSkus);
            if (task.request.failOnNotFound) {
                // Lists.transform is a lazy view; toString applies NotFoundSkuMapper to each
                // element while building the message.
                List names = Lists.transform(notFoundSkus, NotFoundSkuMapper.getInstance());
                throw new NetworkManager.TemplateNotFoundException(names.toString());
            }
        }
        if (!notSupportedSkus.isEmpty()) {
            Log.e("SkuManager", "sku not supported: " + notSupportedSkus);
            if (task.request.failOnNotSupported) {
                List names = Lists.transform(notSupportedSkus, NotSupportedSkuMapper.getInstance());
                throw new NetworkManager.TemplateNotSupportException(names.toString());
            }
        }
        Log.b("SkuManager", "return sku metadata and wrap in Result");
        // onlySupported defaults to true in the builder, so by default only OK SKUs are returned.
        if (task.request.onlySupported) {
            return new SkuResult<>(supportedSkus);
        }
        return new SkuResult<>(allSkus);
    }

    @Override
    public boolean isCancelled() {
        // Every poll is logged, so frequent checks produce frequent log lines.
        Log.b("SkuManager", "check canceled=" + this.canceled);
        return this.canceled;
    }

    static SkuQueryTask create(NetworkTask task, List<String> guidList) {
        // setTask also empties guids, so queryMetadata takes the task branch when task is
        // non-null. secretIds and the brand id are read once, here. Other flags keep builder
        // defaults: failOnNotSupported and onlySupported true, useCache and withoutConstraint
        // false.
        SkuQueryConfig.SkuQueryConfigBuilder builder = new SkuQueryConfig.SkuQueryConfigBuilder()
                .setTask(task)
                .setGuidList(guidList)
                .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .setBrandId(BrandMode.getBrandId())
                .setSecretIds(SkuManager.getInstance().secretIds)
                .setFailOnNotFound(true);
        return new SkuQueryTask(builder.build());
    }

    /**
     * Snapshot of the builder's values. Fields are final, but collections are kept as the same
     * references the builder received, not copied.
     */
    public static final class SkuQueryConfig {
        final NetworkTask task;
        final List<String> guidList;
        final String brandId;
        final Collection<String> secretIds;
        final Collection<String> guids;
        final Collection<String> cacheKeys;
        final boolean withoutConstraint;
        final boolean failOnNotFound;
        final boolean failOnNotSupported;
        final boolean onlySupported;
        final boolean useCache;
        final NetworkTaskManager.TaskPriority priority;

        private SkuQueryConfig(SkuQueryConfigBuilder builder) {
            this.task = builder.task;
            this.guidList = builder.guidList;
            this.brandId = builder.brandId;
            this.secretIds = builder.secretIds;
            this.guids = builder.guids;
            this.cacheKeys = builder.cacheKeys;
            this.withoutConstraint = builder.withoutConstraint;
            this.failOnNotFound = builder.failOnNotFound;
            this.failOnNotSupported = builder.failOnNotSupported;
            this.onlySupported = builder.onlySupported;
            this.useCache = builder.useCache;
            this.priority = builder.priority;
        }

        public static final class SkuQueryConfigBuilder {
            /**
             * Every collection starts empty rather than null, priority starts NORMAL, both fail
             * flags and onlySupported start on, withoutConstraint and useCache start off, and task
             * starts null.
             */
            private List<String> guidList = Collections.emptyList();
            private String brandId = "";
            private Collection<String> secretIds = Collections.emptySet();
            private Collection<String> guids = Collections.emptySet();
            private Collection<String> cacheKeys = Collections.emptySet();
            private boolean withoutConstraint;
            private boolean failOnNotFound = true;
            private boolean failOnNotSupported = true;
            private boolean onlySupported = true;
            private boolean useCache;
            private NetworkTask task;
            private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

            /**
             * setTask and setGuids clear each other, so whichever is called last decides
             * queryMetadata's branch. setTask(null) still clears guids, which sends queryMetadata
             * to its empty-guids error result.
             */
            SkuQueryConfigBuilder setTask(NetworkTask task) {
                this.task = task;
                this.guids = Collections.emptySet();
                return this;
            }

            SkuQueryConfigBuilder setGuidList(List<String> guidList) {
                // A null list is replaced through nullToEmpty, unlike the other collection
                // setters, which store what they are given, null included.
                this.guidList = CollectionUtils.nullToEmpty(guidList);
                return this;
            }

            SkuQueryConfigBuilder setBrandId(String brandId) {
                this.brandId = brandId;
                return this;
            }

            SkuQueryConfigBuilder setSecretIds(Collection<String> secretIds) {
                this.secretIds = secretIds;
                return this;
            }

            SkuQueryConfigBuilder setGuids(Collection<String> guids) {
                this.guids = guids;
                this.task = null;
                return this;
            }

            SkuQueryConfigBuilder setCacheKeys(Collection<String> mcSdkCaches) {
                // Stored as cacheKeys and read by queryGuids for every chunk request.
                this.cacheKeys = mcSdkCaches;
                return this;
            }

            SkuQueryConfigBuilder setFailOnNotFound(boolean failOnNotFound) {
                this.failOnNotFound = failOnNotFound;
                return this;
            }

            SkuQueryConfigBuilder setFailOnNotSupported(boolean failOnNotSupported) {
                this.failOnNotSupported = failOnNotSupported;
                return this;
            }

            SkuQueryConfigBuilder setOnlySupported(boolean onlySupported) {
                this.onlySupported = onlySupported;
                return this;
            }

            SkuQueryConfigBuilder setPriority(NetworkTaskManager.TaskPriority priority) {
                this.priority = priority;
                return this;
            }

            SkuQueryConfigBuilder setUseCache(boolean useCache) {
                this.useCache = useCache;
                return this;
            }

            SkuQueryConfig build() {
                return new SkuQueryConfig(this);
            }
        }

    }

}
