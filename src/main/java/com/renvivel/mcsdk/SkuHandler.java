/*
 * Keeps makeup SKUs and SKU sets in local storage in step with a server, and reads them back as
 * SkuInfo and SkuSetInfo objects. Each public method builds an RxJava chain that does its database
 * and network work on io or SKU_SCHEDULER threads. Results come back on the Android main thread
 * through one of the callback interfaces declared at the bottom. Every subscription goes into the
 * shared disposables set, and cancel handles join it through cancelOnRelease, so release stops
 * them all together. syncCancelable marks a running syncServer, and the list queries refuse to run
 * while it is set. When product mapping is enabled, callers pass and receive their own product and
 * shade ids, which mapProductIds and the mapping helpers translate to and from SKU GUIDs.
 */
package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase;
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase.ProductMappingRow;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuStatus;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDetailDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetInfoDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response.SkuSetResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response.SkuSetSku;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skutree.SkuTreeResponse;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuMetadataFinder;
import com.torletro.youcammakeup.kernelctrl.version.VersionHelper;
import com.torletro.youcammakeup.skuset.data.SkuSetRepository;
import com.torletro.youcammakeup.template.BeautyModeHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuSetCacheRequest;
import com.torletro.youcammakeup.utility.networkcache.request.GetSkuTreeCacheRequest;
import com.torletro.youcammakeup.utility.networkcache.request.GetStatusCacheRequest;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.renvivel.mcsdk.internal.CancelableTask;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.guava.FutureUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;
import com.pf.common.utility.SharedPreferencesWrapper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateMetadata;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class SkuHandler {
    /**
     * Holds every subscription started by the public methods, plus one disposable for each cancel
     * handle registered through cancelOnRelease. Disposing it in release therefore stops the
     * running chains and cancels those handles in one step.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Non-null while a syncServer run owns it; isSyncing reads it so the list queries refuse to
     * run mid-sync. Each run clears it with compareAndSet against its own handle. A run that a
     * newer syncServer call has replaced therefore cannot clear the newer run's marker.
     */
    final AtomicReference<Cancelable> syncCancelable = new AtomicReference<>();
    /**
     * Per effect, then per Type, the mapping status of the last successful getListByEffect, read
     * by getListStatusByEffect. The outer map is synchronized here; setListStatus creates each
     * inner map synchronized as well.
     */
    private final Map<MakeupEffect, Map<Type, ListStatus>> listStatusByEffect = Collections.synchronizedMap(new EnumMap<>(MakeupEffect.class));

    /**
     * Package-private, so instances are created only inside the package. releaseAll and
     * cancelOnRelease reach the current one through MakeupLib.
     */
    SkuHandler() {
    }

    /**
     * Check if local storage is need to be updated or not.
     *
     * @param callback a callback for status change.
     */
    public void checkNeedToUpdate(@NonNull final CheckNeedToUpdateCallback callback) {
        // Answers true as soon as one of three checks finds stale data, in this order: a changed
        // app language, then the server status and stored versions against local SKU metadata,
        // then downloaded SKU sets against the server. The work runs on io and the callback on the
        // main thread. Any error reaches onFailure as a sync error code.
        Checks.checkNotNull(callback, "callback can't be null");
        Log.info("SkuHandler", "[checkNeedToUpdate] start");
        // defer holds back the language check and the status request until subscription. They then
        // run on the io thread chosen by subscribeOn further down instead of on the caller's
        // thread, and checkWorkerThread enforces that.
        final Disposable d = Single.defer(() -> {
            ThreadChecks.checkWorkerThread();
            Log.info("SkuHandler", "[checkNeedToUpdate] checking language");
            if (SettingHelper.isLanguageChanged()) {
                Log.info("SkuHandler", "[checkNeedToUpdate] language changed");
                return Single.just(Boolean.TRUE);
            }
            Log.info("SkuHandler", "[checkNeedToUpdate] language no change");
            // The status request goes through its cache request class; building the Single does
            // not send anything until flatMap subscribes to it.
            final Single<GetStatusResponse> statusSingle = new GetStatusCacheRequest().query();
            Log.info("SkuHandler", "[checkNeedToUpdate] Single<GetStatusResponse> built");
            return statusSingle.flatMap(response -> {
                Log.info("SkuHandler", "[checkNeedToUpdate] got status response");
                final List<SkuStatus> latestStatusList = response.getSkuStatusList();
                Log.info("SkuHandler", "[checkNeedToUpdate] got SkuStatus list");
                List<SkuStatus> cachedStatusList = null;
                try {
                    // The stored string is the one saveSkuStatus writes at the end of a successful
                    // syncServer, and fetchSkuStatus wipes it at the start of every sync. A failed
                    // read or parse is only logged and leaves cachedStatusList null, which is
                    // passed to isSkuStatusChanged as it is.
                    final String cache = StatusPreferences.getSkuStatus();
                    Log.info("SkuHandler", "[checkNeedToUpdate] got SkuStatus cache string");
                    cachedStatusList = GetStatusResponse.parseSkuStatusList(new JSONArray(cache));
                    Log.info("SkuHandler", "[checkNeedToUpdate] got SkuStatus cache list");
                } catch (Throwable t) {
                    Log.d("SkuHandler", "[checkNeedToUpdate] get SkuStatus cache failed", t);
                }
                final boolean statusChanged = SkuManager.isSkuStatusChanged(cachedStatusList, latestStatusList);
                // The full metadata comparison runs only when the status list is unchanged but a
                // stored version differs: the SKU format version against 4.0, or the makeup
                // version against TemplateUtils.MAKEUP_VERSION. The stored versions read back as 0
                // until saveSkuStatus has run once, so an unchanged status with nothing saved
                // still goes to the comparison. In every other case the answer is statusChanged
                // itself.
                if (!statusChanged && (Float.compare(4.0F, StatusPreferences.getSkuFormatVersion()) != 0
                        || Float.compare(TemplateUtils.MAKEUP_VERSION, StatusPreferences.getMakeupVersion()) != 0)) {
                    Log.info("SkuHandler",
                            "[checkNeedToUpdate] version changed. newSkuFormatVer=4.0, oldSkuFormatVer=" + StatusPreferences.getSkuFormatVersion()
                                    + "newMakeupVer=" + TemplateUtils.MAKEUP_VERSION + ", oldMakeupVer=" + StatusPreferences.getMakeupVersion());
                    return SkuManager.fetchSkuMetadata(response, SkuManager.getSkuTypes())
                            .map(result -> {
                                // The local list is every row of the SKU table. A count mismatch
                                // answers true at once without looking at GUIDs; for example, 120
                                // SKUs from the server against 118 local rows means an update is
                                // needed.
                                final Collection<SkuMetadata> latestList = (Collection<SkuMetadata>) result.getResult();
                                final List<SkuMetadata> localList = SkuDao.getAll(YmkDatabase.getReadableDatabase2());
                                if (latestList.size() != localList.size()) {
                                    Log.info("SkuHandler", "[checkNeedToUpdate] SKU list size is different.");
                                    return true;
                                }
                                // Maps.uniqueIndex rejects duplicate keys, so two local rows with
                                // the same GUID make this throw, and the whole check ends in
                                // onFailure.
                                final ImmutableMap<String, SkuMetadata> localMap = Maps.uniqueIndex(localList, SkuMetadata::getGuid);
                                for (SkuMetadata metadata : latestList) {
                                    final SkuMetadata local = localMap.get(metadata.getGuid());
                                    // A server SKU counts as current only when a local row with
                                    // the same GUID exists and its lastModified is not older. The
                                    // first missing or older SKU answers true and ends the loop.
                                    // Local rows with no server counterpart were already caught by
                                    // the size check.
                                    if (local != null && local.getLastModified() >= metadata.getLastModified()) {
                                        continue;
                                    }
                                    Log.info("SkuHandler", "[checkNeedToUpdate] outdated SKU=" + metadata.getGuid());
                                    return true;
                                }
                                return false;
                            });
                }
                return Single.just(statusChanged);
            });
        })
                .doOnSuccess(needToUpdate -> Log.info("SkuHandler", "[checkNeedToUpdate] SKUs needToUpdate=" + needToUpdate))
                .flatMap(needToUpdate -> {
                    // The downloaded SKU sets are checked only when the SKUs themselves are
                    // current; a true result skips that query entirely.
                    if (needToUpdate) {
                        return Single.just(true);
                    }
                    // Each downloaded SKU set id is queried from the server, and every returned
                    // set passes through the filter below, which keeps only the sets that need an
                    // update.
                    return SkuSetRepository.getDownloadedSkuSetIds()
                            .flatMapObservable(SkuSetRepository::querySkuSets)
                            .concatMapIterable(skuSetsResponse -> skuSetsResponse.getSkuSets())
                            .filter(skuSet -> {
                                final Optional<SkuSetMetadata> local = PanelDataCenter.SkuSets.getSkuSet(skuSet.skuSetId);
                                // A set stored locally and not newer on the server still needs an
                                // update if any of its SKU GUIDs is missing from the SKU table. A
                                // set that is not stored locally, or is newer on the server,
                                // always needs one.
                                if (local.isPresent() && skuSet.lastModified <= local.get().getLastModified()) {
                                    final List<String> skuGuids = Lists.transform(skuSet.getSkus(), sku -> Checks.requireNonNull(sku).skuGuid);
                                    return !SkuDao.containsAll(YmkDatabase.getReadableDatabase2(), skuGuids);
                                }
                                // take(1) right after this filter ends the stream at the first set
                                // that needs an update. The list is therefore empty or has one
                                // element, and the remaining sets are never examined.
                                return true;
                            })
                            .take(1L)
                            .toList()
                            .map(skuSetsToUpdate -> !skuSetsToUpdate.isEmpty())
                            .doOnSuccess(skuSetNeedToUpdate -> Log.info("SkuHandler", "[checkNeedToUpdate] SKU set needToUpdate=" + skuSetNeedToUpdate));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        needUpdate -> {
                            Log.info("SkuHandler", "[checkNeedToUpdate] succeed. needUpdate=" + needUpdate);
                            callback.onSuccess(needUpdate);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[checkNeedToUpdate] failed.", throwable);
                            callback.onFailure(ErrorCodes.toSyncErrorCode(throwable));
                        });
        // Registered so that release disposes this chain, after which neither callback method is
        // called.
        disposables.add(d);
    }

    /**
     * True only while a syncServer run holds syncCancelable. The marker is cleared as soon as the
     * SKU phase completes, before the SKU set sync starts, so this does not cover that later
     * phase.
     */
    private boolean isSyncing() {
        return syncCancelable.get() != null;
    }

    /**
     * Sync SKU metadata from server to local.
     *
     * @param callback progress callback.
     * @return a handle used to cancel.
     */
    public Cancelable syncServer(@NonNull final SyncServerCallback callback) {
        // Starts a full sync and returns its cancel handle; a sync already running is canceled and
        // replaced. The SKU phase runs first through syncServerInternal with the configured
        // download method. Only after it completes are the fetched status saved, the sync marker
        // cleared and SkuSetRepository.syncSkuSets run. Success or failure is reported on the main
        // thread.
        Checks.checkNotNull(callback, "callback can't be null");
        Log.info("SkuHandler", "[syncServer] start");

        final CancelableTask cancelable = new CancelableTask();
        // Registered before it becomes the sync marker, so release cancels this run even after a
        // later call has replaced it.
        cancelOnRelease(cancelable);
        // getAndSet makes this call the owner of syncCancelable in one atomic step. The previous
        // run, if any, is canceled, and its own compareAndSet later fails because the marker no
        // longer holds its handle.
        final Cancelable existed = syncCancelable.getAndSet(cancelable);
        if (existed != null) {
            existed.cancel();
        }
        // Set by the chosen sync path as soon as the status response arrives. It is read only
        // after the SKU phase completes, so the status is saved only for a sync whose SKU
        // downloads all finished.
        final AtomicReference<JSONArray> skuStatusArrayReference = new AtomicReference<>();

        final Disposable d = syncServerInternal(MakeupLib.configuration.skuDownloadMethod, cancelable, callback, skuStatusArrayReference)
                .doOnComplete(() -> {
                    // Both steps run before syncSkuSets starts, so a failure in the SKU set sync
                    // still leaves the new status saved and isSyncing false. doOnError and
                    // doOnDispose below clear the marker for the other ways the chain can end.
                    StatusPreferences.saveSkuStatus(skuStatusArrayReference.get().toString());
                    syncCancelable.compareAndSet(cancelable, null);
                }).andThen(SkuSetRepository.syncSkuSets())
                .doOnError(t -> syncCancelable.compareAndSet(cancelable, null))
                .doOnDispose(() -> syncCancelable.compareAndSet(cancelable, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            Log.info("SkuHandler", "[syncServer] succeed");
                            callback.onSuccess();
                        },
                        throwable -> {
                            // A SkipCallbackException counts as a cancellation: it is only logged
                            // and the callback hears nothing. Any other error is mapped through
                            // toSyncErrorCode and delivered with onFailure.
                            if (throwable instanceof SkipCallbackException) {
                                Log.warn("SkuHandler", "[syncServer] canceled.", throwable);
                            } else {
                                Log.d("SkuHandler", "[syncServer] failed.", throwable);
                                callback.onFailure(ErrorCodes.toSyncErrorCode(throwable));
                            }
                        });

        disposables.add(d);
        return cancelable;
    }

    /**
     * Checks its arguments, picks the PROTOCOL path or the default one, and drops the per-SKU
     * results with toCompletable. Callers therefore see only completion or the first error.
     */
    private static Completable syncServerInternal(@NonNull Configuration.SkuDownloadMethod method,
                                                  @NonNull CancelableTask cancelable,
                                                  @NonNull SyncServerCallback callback,
                                                  @NonNull AtomicReference<JSONArray> skuStatusArrayReference) {
        Checks.checkNotNull(method, "method can't be null");
        Checks.checkNotNull(cancelable, "cancelable can't be null");
        Checks.checkNotNull(callback, "progressCallback can't be null");
        Checks.checkNotNull(skuStatusArrayReference, "skuStatusArrayReference can't be null");

        Log.info("SkuHandler", "[syncServerInternal] start::method=" + method);
        // guidList holds the SKU types that both sync paths fetch: the default path passes it to
        // one metadata request, the PROTOCOL path requests one SKU tree per entry.
        final List<String> guidList = SkuManager.getSkuTypes();

        final Completable skuSets;
        if (method == Configuration.SkuDownloadMethod.PROTOCOL) {
            // protocol
            skuSets = syncServerByProtocol(guidList, cancelable, callback, skuStatusArrayReference).toCompletable();
        } else {
            // default
            skuSets = syncServerByDefault(guidList, cancelable, callback, skuStatusArrayReference).toCompletable();
        }

        return skuSets
                .doOnTerminate(() -> Log.info("SkuHandler", "[syncServerInternal] end"));
    }

    /**
     * Package-private so other code in the package can reuse this first stage of a sync. The order
     * matters: a cancel check and a possible full clear run on io, then the status preferences are
     * wiped on either branch, and only then is the status request built. A canceled task stops the
     * chain with the error thrown by throwIfCanceled.
     */
    static Single<GetStatusResponse> fetchSkuStatus(CancelableTask cancelable) {
        return Completable
                .defer(() -> {
                    cancelable.throwIfCanceled();
                    // a changed language invalidates all downloaded data
                    if (SettingHelper.isLanguageChanged()) {
                        return clearStorage();
                    }
                    return Completable.complete();
                })
                .subscribeOn(Schedulers.io())
                .doOnComplete(SkuHandler::clearStatusCache)
                .andThen(Single.defer(() -> {
                    // A second cancel check sits between the clearing and the request, so a cancel
                    // during a long clear prevents the network call.
                    cancelable.throwIfCanceled();
                    // NORMAL priority for the status request; the per-SKU downloads later in the
                    // sync run at LOW.
                    return new GetStatusCacheRequest().setPriority(NetworkTaskManager.TaskPriority.NORMAL).query();
                }));
    }

    /**
     * The default path makes one metadata request for every SKU type in guidList, stores the
     * metadata, then downloads each SKU on its own. progress first reports 0 of the metadata count
     * and then counts each finished download. For example, 40 SKUs give progress(0, 40), then
     * progress(1, 40) up to progress(40, 40) in completion order.
     */
    private static Single<List<String>> syncServerByDefault(@NonNull List<String> guidList,
                                                            @NonNull CancelableTask cancelable,
                                                            @NonNull final SyncServerCallback callback,
                                                            @NonNull AtomicReference<JSONArray> skuStatusArrayReference) {
        Log.info("SkuHandler", "[syncServerByDefault] start");
        final SkuManager.QueryOptions syncMetadataTask = new SkuManager.QueryOptions.Builder()
                .priority(NetworkTaskManager.TaskPriority.LOW)
                .build();
        // Atomic because downloads finish on several SKU_SCHEDULER threads while the progress
        // lambdas read the counts on the UI thread.
        final AtomicInteger totalCount = new AtomicInteger();
        final AtomicInteger doneCount = new AtomicInteger();
        return fetchSkuStatus(cancelable)
                .flatMap(response -> {
                    cancelable.throwIfCanceled();
                    // Stored before the metadata request so that syncServer can save it once the
                    // SKU phase completes.
                    skuStatusArrayReference.set(response.getSkuStatusArray());
                    return SkuManager.fetchSkuMetadata(response, guidList);
                })
                .map(result -> {
                    cancelable.throwIfCanceled();
                    final Collection<SkuMetadata> metadataList = (Collection<SkuMetadata>) result.getResult();
                    totalCount.set(metadataList.size());
                    // Metadata is persisted and cached, and the makeup version is recorded, before
                    // any SKU file is downloaded. A cancel detected at the check above therefore
                    // stops the sync before any of this metadata is written.
                    SkuManager.getInstance().updateMetadata(metadataList, true);
                    ApplyEffectUtility.cacheMetadata(metadataList);
                    AppContext.runOnUiThread(() -> callback.progress(0, totalCount.get()));
                    VersionHelper.setMakeupVersion(TemplateUtils.MAKEUP_VERSION);
                    return metadataList;
                })
                .flattenAsObservable(Functions.identity())
                .flatMapSingle(metadata -> {
                    // Checked once per SKU before its download is queued; downloadSkus also
                    // receives the task and can stop on its own.
                    cancelable.throwIfCanceled();
                    // Each download blocks on Future::get inside fromCallable, so it holds a
                    // SKU_SCHEDULER thread until it finishes. That scheduler therefore bounds
                    // how many SKUs download at once. Observable.toFuture expects exactly one
                    // emission, which holds because a single metadata is passed. The result is
                    // then moved to io so the download thread is freed.
                    return Single.fromCallable(() -> SkuManager.getInstance()
                            .downloadSkus(Collections.singletonList(metadata), syncMetadataTask, false, cancelable, null)
                            .map(SkuMetadata::getGuid)
                            .doOnNext(skuGuid -> AppContext.runOnUiThread(() -> callback.progress(doneCount.incrementAndGet(), totalCount.get())))
                            .toFuture())
                            .map(Future::get)
                            .subscribeOn(ApplyEffectUtility.SKU_SCHEDULER)
                            .observeOn(Schedulers.io());
                })
                .toList();
    }

    /**
     * On the PROTOCOL path, SKU trees are fetched one type after another, and every tree's SKUs
     * are merged into one list that is processed in batches of 30. Each batch fetches metadata,
     * downloads the template components needed by SKUs not yet stored, and then commits them.
     * concatMap runs the batches one at a time, so progress accumulates batch by batch.
     */
    private static Single<List<List<IdSystemDataHelper.DownloadResult>>> syncServerByProtocol(@NonNull List<String> guidList,
                                                                                                                 @NonNull CancelableTask cancelable,
                                                                                                                 @NonNull final SyncServerCallback callback,
                                                                                                                 @NonNull AtomicReference<JSONArray> skuStatusArrayReference) {
        Log.info("SkuHandler", "[syncServerByProtocol] start");
        final AtomicInteger totalCount = new AtomicInteger();
        final AtomicInteger doneCount = new AtomicInteger();
        return fetchSkuStatus(cancelable)
                .flatMap(response -> {
                    cancelable.throwIfCanceled();
                    skuStatusArrayReference.set(response.getSkuStatusArray());
                    // concatMap keeps the tree requests sequential and in guidList order.
                    // totalCount becomes the sum of all trees' SKU counts; for example, trees of
                    // 50 and 25 SKUs give totalCount 75.
                    return Observable.fromIterable(guidList)
                            .concatMap(type -> new GetSkuTreeCacheRequest(response, type, "", Collections.emptyList()).query()
                                    .toObservable()
                                    .map(skuTree -> {
                                        Log.info("SkuHandler", "Get sku tree returned with response. type=" + type);
                                        cancelable.throwIfCanceled();
                                        final List<SkuTreeResponse.Sku> skus = skuTree.getSkus();
                                        // The tree's SKU GUIDs for this type are handed to
                                        // updateSkuTree before anything for the type is
                                        // downloaded.
                                        SkuManager.getInstance().updateSkuTree(Collections2.transform(skus, sku -> Checks.requireNonNull(sku).getGuid()), type, true);
                                        return skus;
                                    }))
                            .concatMapIterable(Functions.identity())
                            .toList()
                            .doOnSuccess(allSkus -> {
                                totalCount.set(allSkus.size());
                                AppContext.runOnUiThread(() -> callback.progress(0, totalCount.get()));
                            });
                })
                .flattenAsObservable(Functions.identity())
                .buffer(30)
                .concatMap(skus -> {
                    // Each batch holds up to 30 SKUs: 75 SKUs arrive as batches of 30, 30 and 15,
                    // and size below is the length of the current batch.
                    cancelable.throwIfCanceled();
                    final List<String> skuGuids = Lists.transform(skus, sku -> Checks.requireNonNull(sku).getGuid());
                    Log.info("SkuHandler", "Start download SKUs=" + skuGuids);
                    final int size = skuGuids.size();
                    // The metadata map is read back in skuGuids order, so the builder keeps the
                    // batch order for caching and template creation.
                    return ApplyEffectUtility.fetchSkuMetadataMap(skuGuids)
                            .map(metadataMap -> {
                                cancelable.throwIfCanceled();
                                final ImmutableList.Builder<SkuMetadata> builder = ImmutableList.builder();
                                for (String skuGuid : skuGuids) {
                                    builder.add(Checks.requireNonNull(metadataMap.get(skuGuid)));
                                }
                                final ImmutableList<SkuMetadata> metadataList = builder.build();
                                ApplyEffectUtility.cacheMetadata(metadataList);
                                // only SKUs that are not in the database yet
                                return SkuTemplateSet.create(FluentIterable.from(metadataList)
                                        .filter(metadata -> SkuDao.get(YmkDatabase.getReadableDatabase2(), Checks.requireNonNull(metadata).getGuid()) == null)
                                        .toList());
                            })
                            .flatMap(templateSet -> {
                                cancelable.throwIfCanceled();
                                final int componentCount = templateSet.components.size();
                                // Components download in parallel, and progress inside a batch is
                                // scaled from components to SKUs. With size 30, 12 components and
                                // doneCount 30 from the first batch, the fourth finished component
                                // reports round(4 * 30 / 12) + 30 = 40. The float cast keeps the
                                // division from truncating before rounding. A batch with no
                                // components never reaches the division.
                                final AtomicInteger downloadedCount = new AtomicInteger();
                                return Observable.fromIterable(templateSet.components)
                                        .flatMapSingle(component -> Single.fromCallable(() -> {
                                            cancelable.throwIfCanceled();
                                            Log.info("SkuHandler", "Start download component=" + component);
                                            // FutureUtils.getResult blocks this SKU_SCHEDULER
                                            // thread until the component finishes, so that
                                            // scheduler bounds how many components download at
                                            // once, as on the default path.
                                            return Collections.singletonList(FutureUtils.getResult(
                                                    IdSystemDataHelper.downloadComponents(Collections.singleton(component), "", NetworkTaskManager.TaskPriority.LOW, cancelable)
                                                            .doOnSuccess(downloaded -> Log.info("SkuHandler", "Download success component=" + component))
                                                            .doOnError(t -> Log.d("SkuHandler", "Download failed component=" + component
                                                                    + ", related SKUs=" + templateSet.getRelatedSkuIdsByGuid(component), t))
                                                            .toFuture()));
                                        }).subscribeOn(ApplyEffectUtility.SKU_SCHEDULER))
                                        .doOnNext(downloaded -> AppContext.runOnUiThread(() -> callback.progress(
                                                Math.round((float) downloadedCount.incrementAndGet() * size / componentCount) + doneCount.get(),
                                                totalCount.get())))
                                        .flatMapIterable(Functions.identity())
                                        .toList()
                                        .doOnSuccess(templates -> {
                                            // complete and release run only after every component
                                            // of the batch has downloaded. One failed component
                                            // errors the list instead, skips both calls and fails
                                            // the whole sync, since nothing on this path recovers
                                            // errors.
                                            cancelable.throwIfCanceled();
                                            templateSet.complete();
                                            templateSet.release();
                                        });
                            })
                            .map(templates -> {
                                cancelable.throwIfCanceled();
                                Log.info("SkuHandler", "Download success SKUs=" + skuGuids);
                                // doneCount grows by the whole batch size, including SKUs that
                                // were skipped because they were already stored, so after the last
                                // batch doneCount equals totalCount.
                                doneCount.addAndGet(size);
                                AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount.get()));
                                return templates;
                            })
                            .toObservable()
                            .observeOn(Schedulers.io());
                })
                .toList();
    }

    /**
     * Get a list of SKU for given effect.
     *
     * @param effect   effect beauty mode
     * @param callback listCallback
     */
    public void getListByEffect(@NonNull MakeupEffect effect, @NonNull Type type, GetListCallback callback) {
        // Lists the SKUs for one effect and Type after SkuManager.prepare has run for the effect's
        // beauty mode. It fails with OTHER while a sync runs, and answers an empty list for
        // unsupported combinations; both early answers go through runOnUiThread. The mapping
        // status of a successful list is stored for getListStatusByEffect.
        Checks.checkNotNull(effect, "effect can not be null");
        Checks.checkNotNull(callback, "callback can not be null");

        Log.info("SkuHandler", "[getListByEffect] start, effect=" + effect);
        if (isSyncing()) {
            Log.e("SkuHandler", "[getListByEffect] Metadata Synchronizing.");
            AppContext.runOnUiThread(() -> callback.onFailure(ErrorCode.OTHER));
            return;
        }
        if (!isSupported(effect.beautyMode, type)) {
            Log.d("SkuHandler", "[getListByEffect] Unsupported effect. effect=" + effect);
            AppContext.runOnUiThread(() -> callback.onSuccess(Collections.emptyList()));
            return;
        }
        // Read once on the calling thread, so the whole list uses one mapping setting even if it
        // changes while the chain runs.
        final boolean needToMapping = ProductMappingUtility.isEnabled();
        // Starts at OK and is switched to MAPPING_INCOMPLETE by the transformer when any product
        // or shade id is missing. The doOnSuccess after observeOn writes it with setListStatus on
        // the main thread and only on success, so a failed call leaves the previous status in
        // place.
        final AtomicReference<ListStatus> status = new AtomicReference<>(ListStatus.OK);

        final Disposable disposable = SkuManager.getInstance().prepare(effect.beautyMode)
                .subscribeOn(Schedulers.io())
                .map(ignored -> SkuManager.getInstance()
                        .getSkuMetadataList(effect.beautyMode.getFeatureType().toString(), false, new ItemSubType[]{effect.itemSubType}))
                .compose(createListTransformer(effect, type, needToMapping, status))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(skuInfoList -> setListStatus(effect, type, status.get()))
                .subscribe(
                        skuInfoList -> {
                            Log.info("SkuHandler", "[getListByEffect] succeed, effect=" + effect + " size=" + skuInfoList.size());
                            callback.onSuccess(skuInfoList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getListByEffect] failed.", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        // Registered so that release disposes the chain, after which neither callback method is
        // called.
        this.disposables.add(disposable);
    }

    /**
     * Get a list of SKU set for given effect.
     *
     * @param effect   effect beauty mode
     * @param callback listCallback
     */
    public void getSkuSetListByEffect(@NonNull MakeupEffect effect, @NonNull GetSkuSetListCallback callback) {
        // Builds a SkuSetInfo for every stored SKU set of the effect's feature type; nothing is
        // requested from the server. It has the same sync guard as getListByEffect, and sets whose
        // item list comes out empty are left out of the result.
        Checks.checkNotNull(effect, "effect can not be null");
        Checks.checkNotNull(callback, "callback can not be null");

        if (isSyncing()) {
            Log.e("SkuHandler", "[getSkuSetListByEffect] #syncServer is not completed.");
            AppContext.runOnUiThread(() -> callback.onFailure(ErrorCode.OTHER));
            return;
        }

        Log.info("SkuHandler", "[getSkuSetListByEffect] start");

        // Captured before the chain starts, so createItems uses the same mapping setting for every
        // set in this call.
        final boolean needToMapping = ProductMappingUtility.isEnabled();
        final Disposable disposable = PanelDataCenter.SkuSets
                .queryIdsByFeatureType(effect.beautyMode.getFeatureType().toString())
                .flatMap(PanelDataCenter.SkuSets::querySkuSets)
                .flattenAsObservable(Functions.identity())
                .map(skuSet -> new Pair<>(skuSet, SkuSetInfo.createItems(skuSet.getGuid(), needToMapping)))
                .filter(pair -> !pair.second.isEmpty()) // #filter to avoid empty
                .map(pair -> new SkuSetInfo(pair.first, pair.second))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        skuSetList -> {
                            Log.info("SkuHandler", "[getSkuSetListByEffect] succeed. size=" + skuSetList.size());
                            callback.onSuccess(skuSetList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getSkuSetListByEffect] failed.", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        this.disposables.add(disposable);
    }

    /**
     * Package-private so other code in the package can reuse the list conversion. For each
     * metadata it drops expired SKUs, maps the product id, builds a SkuInfo, then maps each shade
     * into a SkuItemInfo. Missing mappings skip the SKU or the shade and switch status to
     * MAPPING_INCOMPLETE; they never fail the Single.
     */
    static SingleTransformer<List<SkuMetadata>, List<SkuInfo>> createListTransformer(@NonNull MakeupEffect effect,
                                                                                     @NonNull Type type,
                                                                                     boolean needToMapping,
                                                                                     @NonNull AtomicReference<ListStatus> status) {
        return single -> single.map(skuMetadataList -> {
            // LIVE lists drop accessory SKUs that have an item without enabled item data.
            // getListByEffect never asks for EDIT with an accessory mode, because isSupported
            // rejects that pair.
            if (type == Type.LIVE) {
                skuMetadataList = filterAccessorySkus(effect.beautyMode, skuMetadataList);
            }
            // The NOP lookup is used with mapping off; otherwise a resolver built for the effect's
            // feature type supplies the ids.
            ProductMappingUtility.ProductIdLookup mapper = ProductMappingUtility.ProductIdLookup.NOP;
            if (needToMapping) {
                mapper = ProductMappingUtility.createProductIdResolver(effect.beautyMode.getFeatureType());
            }
            final List<SkuInfo> skuInfoList = new LinkedList<>();
            for (SkuMetadata metadata : skuMetadataList) {
                // Expired SKUs are skipped without touching status, so they never make a list
                // MAPPING_INCOMPLETE.
                if (SkuManager.isExpired(metadata)) {
                    Log.info("SkuHandler", "skip expired sku, guid=" + metadata.getGuid());
                    continue;
                }
                final String skuGuid = metadata.getGuid();
                final String mappedGuid = mapper.getProductId(skuGuid);
                // An unmapped product drops the whole SKU together with its shades.
                if (ProductMappingUtility.isNotAvailable(mappedGuid)) {
                    status.set(ListStatus.MAPPING_INCOMPLETE);
                    continue;
                }
                // The SkuInfo is added before its shades are mapped, so a SKU whose every shade
                // fails mapping still appears, with no items. For example, 3 shades with 1
                // unmapped give 2 items and status MAPPING_INCOMPLETE.
                final SkuInfo skuInfo = new SkuInfo(effect, mappedGuid, metadata);
                skuInfoList.add(skuInfo);
                for (SkuMetadata.Item item : metadata.getItems()) {
                    final String mappedItemGuid = mapper.getShadeId(skuGuid, item.getGuid());
                    if (ProductMappingUtility.isNotAvailable(mappedItemGuid)) {
                        status.set(ListStatus.MAPPING_INCOMPLETE);
                        continue;
                    }
                    skuInfo.addItem(SkuItemInfo.create(skuInfo, mappedItemGuid, item));
                }
            }
            // The LinkedList is copied into an ImmutableList, so callers cannot change the
            // returned list.
            return ImmutableList.copyOf(skuInfoList);
        });
    }

    /**
     * Download a list of SKU from server.
     *
     * @param skuGUIDs a list of GUID for SKU to be download.
     * @param callback progress callback.
     * @return a handle used to cancel.
     */
    public Cancelable downloadSkus(@NonNull List<String> skuGUIDs, @NonNull DownloadSkusCallback callback) {
        // Downloads SKUs by caller id and reports both successes and failures in the two
        // onComplete maps, keyed by those ids. An empty list answers with two empty maps and the
        // EMPTY handle without starting any work. Otherwise the returned handle is registered with
        // cancelOnRelease.
        Checks.checkNotNull(skuGUIDs, "skuGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[downloadSkus] start, size=" + skuGUIDs.size());
        if (skuGUIDs.isEmpty()) {
            Log.info("SkuHandler", "[downloadSkus] SKU GUID list is empty.");
            AppContext.runOnUiThread(() -> callback.onComplete(Collections.emptyMap(), Collections.emptyMap()));
            return CancelableTask.EMPTY;
        }

        final CancelableTask cancelable = new CancelableTask();
        cancelOnRelease(cancelable);

        final Disposable disposable = downloadSkusInternal(skuGUIDs, MakeupLib.configuration.skuDownloadMethod, callback, cancelable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            Log.info("SkuHandler", "[downloadSkus] onSuccess");
                            callback.onComplete(result.first, result.second);
                        },
                        throwable -> Log.d("SkuHandler", "[downloadSkus] failed", throwable));
        disposables.add(disposable);

        // The first progress report is 0 of the number of ids passed in, and duplicates count
        // toward that total.
        AppContext.runOnUiThread(() -> callback.progress(0, skuGUIDs.size()));

        return cancelable;
    }

    /**
     * Package-private so other code in the package can call it. It picks the path by method, and
     * doFinally logs the end whether the chain succeeds, fails or is disposed.
     */
    static Single<Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>> downloadSkusInternal(@NonNull List<String> skuGUIDs,
                                                                                           @NonNull Configuration.SkuDownloadMethod method,
                                                                                           @NonNull DownloadSkusCallback callback,
                                                                                           @NonNull CancelableTask cancelable) {
        Checks.checkNotNull(skuGUIDs, "skuGUIDs can't be null");
        Checks.checkNotNull(method, "method can't be null");
        Checks.checkNotNull(callback, "progressCallback can't be null");
        Checks.checkNotNull(cancelable, "cancelable can't be null");

        Log.info("SkuHandler", "[downloadSkusInternal] start::method=" + method + ", skuGUIDs=" + skuGUIDs);

        Single<Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>> skus;
        if (method == Configuration.SkuDownloadMethod.PROTOCOL) {
            // protocol
            skus = downloadSkusByProtocol(skuGUIDs, cancelable, callback);
        } else {
            // default
            skus = downloadSkusByDefault(skuGUIDs, cancelable, callback);
        }
        return skus.doFinally(() -> Log.info("SkuHandler", "[downloadSkusInternal] end"));
    }

    /**
     * The default download maps the ids, records the unmapped ones as failures, then downloads
     * each SKU on SKU_SCHEDULER. One failing SKU does not stop the others.
     */
    private static Single<Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>> downloadSkusByDefault(List<String> skuGUIDs,
                                                                                                   final CancelableTask cancelable,
                                                                                                   final DownloadSkusCallback callback) {
        Log.info("SkuHandler", "[downloadSkusByDefault] start");
        // Captured once, so every SkuInfo from this call uses the same mapping setting.
        final boolean needToMapping = ProductMappingUtility.isEnabled();

        // Both maps are keyed by the caller's original id. They are concurrent maps because
        // downloads finish on several SKU_SCHEDULER and computation threads.
        final Map<String, SkuInfo> skuInfoListRef = new ConcurrentHashMap<>();
        final Map<String, ErrorCode> errorMapRef = new ConcurrentHashMap<>();
        // totalCount is fixed from the list size, so every progress report divides by the number
        // of ids passed in.
        final int totalCount = skuGUIDs.size();
        final AtomicInteger doneCount = new AtomicInteger();
        return mapProductIds(skuGUIDs)
                .subscribeOn(Schedulers.io())
                .collectInto(new ConcurrentHashMap<String, String>(), (map, pair) -> map.put(pair.first, pair.second))
                .flatMap(originIdToSkuGuid -> {
                    boolean hasMappingFailed = false;
                    // Ids missing from the mapping result fail with PRODUCT_MAPPING_FAILED and
                    // count as done, and one progress report covers all of them. For example, 5
                    // ids with 2 unmapped give progress(2, 5) before any download starts.
                    for (String guid : skuGUIDs) {
                        if (!originIdToSkuGuid.containsKey(guid)) {
                            hasMappingFailed = true;
                            doneCount.incrementAndGet();
                            errorMapRef.put(guid, ErrorCode.PRODUCT_MAPPING_FAILED);
                        }
                    }
                    if (hasMappingFailed) {
                        AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                    }
                    // Downloads use the same blocking pattern as syncServerByDefault: each SKU
                    // holds an SKU_SCHEDULER thread while it waits on its Future, so that
                    // scheduler bounds how many run at once.
                    return Observable.fromIterable(originIdToSkuGuid.entrySet())
                            .flatMapSingle(entry -> Single.fromCallable(() -> ApplyEffectUtility
                                    .downloadSku(entry.getValue(), CacheStrategy.CACHE_FIRST, cancelable, NetworkTaskManager.TaskPriority.LOW, null)
                                    .onErrorReturn(t -> {
                                        Log.d("SkuHandler", "Download SKU by GUID failed, original GUID=" + entry.getKey()
                                                + ", SKU GUID=" + entry.getValue(), t);
                                        // A failed download records its error code under the
                                        // caller's id and substitutes the EMPTY_METADATA sentinel,
                                        // so the stream goes on and the other SKUs still download.
                                        errorMapRef.put(entry.getKey(), ErrorCodes.toErrorCode(t));
                                        return SkuManager.EMPTY_METADATA;
                                    })
                                    .doOnSuccess(metadata -> {
                                        // Progress counts successes and failures alike; the
                                        // identity check against the sentinel then keeps failed
                                        // SKUs out of the success map.
                                        AppContext.runOnUiThread(() -> callback.progress(doneCount.incrementAndGet(), totalCount));
                                        if (metadata == SkuManager.EMPTY_METADATA) {
                                            return;
                                        }
                                        final BeautyMode mode = BeautyModeHelper.fromFeatureType(metadata.getFeatureType());
                                        // The beauty mode comes from the metadata's feature type.
                                        // The SkuInfo carries the caller's id rather than the SKU
                                        // GUID, so callers find their own ids in the result.
                                        skuInfoListRef.put(entry.getKey(), createSkuInfo(mode, entry.getKey(), metadata, needToMapping));
                                    })
                                    .toFuture())
                                    .map(Future::get)
                                    .subscribeOn(ApplyEffectUtility.SKU_SCHEDULER)
                                    .observeOn(Schedulers.computation()))
                            .toList();
                })
                .map(downloaded -> Pair.create(skuInfoListRef, errorMapRef))
                .onErrorReturn(throwable -> {
                    // Reached only by errors outside the per-SKU handling. The maps are returned
                    // as they stand, and ids with no entry in either map were never reached.
                    Log.d("SkuHandler", "[downloadSkusByDefault] failed.", throwable);
                    return Pair.create(skuInfoListRef, errorMapRef);
                });
    }

    /**
     * Builds a SkuInfo for the given mode and id, then adds one SkuItemInfo per metadata item.
     * With mapping on, each shade id comes from createMappedIdTask(...).call(), run synchronously
     * on the current thread; an exception or an unavailable id drops only that item. With mapping
     * off, each item keeps its own GUID.
     */
    private static SkuInfo createSkuInfo(BeautyMode mode, String guid, SkuMetadata metadata, boolean needToMapping) {
        final SkuInfo skuInfo = new SkuInfo(mode, guid, metadata);
        for (SkuMetadata.Item item : metadata.getItems()) {
            String ret = item.getGuid();
            if (needToMapping) {
                try {
                    ret = ProductMappingUtility.createMappedIdTask(metadata.getGuid(), item.getGuid()).call().getShadetId();
                } catch (Throwable th) {
                    Log.d("SkuHandler", "createSkuInfoWithItems failed.", th);
                    continue;
                }
                if (ProductMappingUtility.isNotAvailable(ret)) {
                    continue;
                }
            }
            skuInfo.addItem(SkuItemInfo.create(skuInfo, ret, item));
        }
        return skuInfo;
    }

    /**
     * On the PROTOCOL download path, ids are mapped as on the default path, then handled in
     * batches of 30 that run in parallel through flatMap, unlike the one-at-a-time batches of
     * syncServerByProtocol. Each batch skips SKUs already stored, fetches metadata and builds a
     * template set. SKUs that need no component succeed at once; the others succeed or fail
     * together with their components.
     */
    private static Single<Pair<Map<String, SkuInfo>, Map<String, ErrorCode>>> downloadSkusByProtocol(List<String> skuGUIDs,
                                                                                                     final CancelableTask cancelable,
                                                                                                     final DownloadSkusCallback callback) {
        Log.info("SkuHandler", "[downloadSkusByProtocol] start");
        final boolean needToMapping = ProductMappingUtility.isEnabled();
        final Map<String, SkuInfo> skuInfoListRef = new ConcurrentHashMap<>();
        final Map<String, ErrorCode> errorMapRef = new ConcurrentHashMap<>();
        final int totalCount = skuGUIDs.size();
        final AtomicInteger doneCount = new AtomicInteger();

        return mapProductIds(skuGUIDs)
                .subscribeOn(Schedulers.io())
                .collectInto(new ConcurrentHashMap<String, String>(), (map, pair) -> map.put(pair.first, pair.second))
                .map(originIdToSkuGuid -> {
                    // Same handling of unmapped ids as the default path: each counts as done with
                    // PRODUCT_MAPPING_FAILED, and one progress report covers them all.
                    boolean hasMappingFailed = false;
                    for (String guid : skuGUIDs) {
                        if (!originIdToSkuGuid.containsKey(guid)) {
                            hasMappingFailed = true;
                            doneCount.incrementAndGet();
                            errorMapRef.put(guid, ErrorCode.PRODUCT_MAPPING_FAILED);
                        }
                    }
                    if (hasMappingFailed) {
                        AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                    }
                    return originIdToSkuGuid.entrySet();
                })
                .flattenAsObservable(Functions.identity())
                .buffer(30)
                .flatMap(entries -> {
                    // SKUs already in the database are not downloaded again
                    final ImmutableList<Map.Entry<String, String>> notDownloaded = FluentIterable.from(entries)
                            .filter(entry -> SkuDao.get(YmkDatabase.getReadableDatabase2(), Checks.requireNonNull(entry).getValue()) == null)
                            .toList();
                    // Only SKUs without a row in the SKU table go on to the metadata request, kept
                    // in the batch's order.
                    final List<String> skuGuids = FluentIterable.from(notDownloaded).transform(Map.Entry::getValue).toList();
                    // The reverse map covers every entry of the batch, including skipped ones, so
                    // log lines and error keys can find the caller's id. If two caller ids map to
                    // one GUID, the later entry wins.
                    final Map<String, String> skuGuidToOriginId = new ConcurrentHashMap<>();
                    for (Map.Entry<String, String> entry : entries) {
                        skuGuidToOriginId.put(entry.getValue(), entry.getKey());
                    }
                    // SKUs already stored count as done at once, but are added to neither map. For
                    // example, a batch of 30 with 12 stored adds 12 to doneCount, and metadata is
                    // requested for the other 18.
                    final int skippedCount = entries.size() - skuGuids.size();
                    if (skippedCount > 0) {
                        doneCount.addAndGet(skippedCount);
                        AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                    }
                    // When every SKU in the batch is already stored, the batch ends here with no
                    // request.
                    if (skuGuids.isEmpty()) {
                        return Observable.empty();
                    }
                    return ApplyEffectUtility.fetchSkuMetadataMap(skuGuids)
                            .onErrorReturn(t -> {
                                // A failed metadata request becomes an empty map, so every SKU of
                                // the batch is recorded below as SKU_NOT_FOUND instead of failing
                                // the whole download.
                                Log.d("SkuHandler", "Get SKU metadata failed. skuIds=" + skuGuids, t);
                                return Collections.emptyMap();
                            })
                            .map(metadataMap -> {
                                cancelable.throwIfCanceled();
                                final ImmutableList.Builder<SkuMetadata> builder = ImmutableList.builder();
                                boolean hasMissing = false;
                                for (String skuGuid : skuGuids) {
                                    final SkuMetadata metadata = metadataMap.get(skuGuid);
                                    if (metadata == null) {
                                        final String originId = skuGuidToOriginId.get(skuGuid);
                                        Log.e("SkuHandler", "No SKU metadata. original GUID=" + originId + ", SKU GUID=" + skuGuid);
                                        // Each missing metadata is recorded under the caller's id,
                                        // and one progress report after the loop covers all of
                                        // them.
                                        errorMapRef.put(originId, ErrorCode.SKU_NOT_FOUND);
                                        doneCount.incrementAndGet();
                                        hasMissing = true;
                                        continue;
                                    }
                                    builder.add(metadata);
                                }
                                if (hasMissing) {
                                    AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                                }
                                final List<SkuMetadata> metadataList = builder.build();
                                // absent covers both an empty batch and a template parse failure;
                                // the flatMap below then emits an empty list for the batch.
                                if (metadataList.isEmpty()) {
                                    return Optional.<SkuTemplateSet>absent();
                                }
                                try {
                                    return Optional.of(SkuTemplateSet.create(metadataList));
                                } catch (Throwable t) {
                                    Log.d("SkuHandler", "Parse template from metadata failed. skuIds="
                                            + String.valueOf(FluentIterable.from(metadataList).transform(SkuMetadata::getGuid)), t);
                                    return Optional.<SkuTemplateSet>absent();
                                }
                            })
                            .flatMap(optional -> {
                                if (optional.isPresent()) {
                                    final SkuTemplateSet templateSet = optional.get();
                                    cancelable.throwIfCanceled();
                                    // SKUs whose templates need no component download succeed
                                    // immediately, count as done and get their SkuInfo before any
                                    // component starts.
                                    final List<String> skuIdsWithoutComponent = templateSet.getSkuIdsWithoutComponent();
                                    for (String skuGuid : skuIdsWithoutComponent) {
                                        final SkuMetadata metadata = templateSet.getMetadata(skuGuid);
                                        final BeautyMode mode = BeautyModeHelper.fromFeatureType(metadata.getFeatureType());
                                        final String originId = skuGuidToOriginId.get(skuGuid);
                                        Log.info("SkuHandler", "SKU no needs to download IDC. original GUID=" + originId + ", SKU GUID=" + skuGuid);
                                        doneCount.incrementAndGet();
                                        skuInfoListRef.put(originId, createSkuInfo(mode, originId, metadata, needToMapping));
                                    }
                                    if (!skuIdsWithoutComponent.isEmpty()) {
                                        AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                                        Log.info("SkuHandler", "SkuIdsWithoutDownloadComponent=" + skuIdsWithoutComponent);
                                    }
                                    return Observable.fromIterable(templateSet.components)
                                            .flatMapSingle(component -> Single.fromCallable(() -> {
                                                cancelable.throwIfCanceled();
                                                Log.info("SkuHandler", "Start download component=" + component);
                                                return Collections.singletonList(FutureUtils.getResult(
                                                        IdSystemDataHelper.downloadComponents(Collections.singleton(component), "", NetworkTaskManager.TaskPriority.LOW, cancelable)
                                                                .doOnSuccess(downloaded -> Log.info("SkuHandler", "Download success component=" + component))
                                                                .doOnError(t -> Log.d("SkuHandler", "Download failed component=" + component, t))
                                                                .toFuture()));
                                            })
                                                    .subscribeOn(ApplyEffectUtility.SKU_SCHEDULER)
                                                    .doOnSuccess(downloaded -> {
                                                        cancelable.throwIfCanceled();
                                                        // After a component succeeds, the SKUs that
                                                        // templateSet reports completed by it count as done
                                                        // and get their SkuInfo, with one progress report
                                                        // for the group.
                                                        final List<String> skuIds = templateSet.getCompletedSkuIds(component);
                                                        for (String skuGuid : skuIds) {
                                                            final SkuMetadata metadata = templateSet.getMetadata(skuGuid);
                                                            final BeautyMode mode = BeautyModeHelper.fromFeatureType(metadata.getFeatureType());
                                                            final String originId = skuGuidToOriginId.get(skuGuid);
                                                            Log.info("SkuHandler", "Download SKU success cause by IDC. original GUID=" + originId + ", SKU GUID=" + skuGuid);
                                                            doneCount.incrementAndGet();
                                                            skuInfoListRef.put(originId, createSkuInfo(mode, originId, metadata, needToMapping));
                                                        }
                                                        if (!skuIds.isEmpty()) {
                                                            AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                                                        }
                                                    })
                                                    .onErrorReturn(t -> {
                                                        // Rechecking here turns a cancel into an error that
                                                        // the batch-level onErrorReturn handles. Otherwise
                                                        // every SKU related to the failed component gets its
                                                        // error code and counts as done, and the empty list
                                                        // lets the other components go on.
                                                        cancelable.throwIfCanceled();
                                                        Log.d("SkuHandler", "Download IDC failed. GUID=" + component, t);
                                                        final List<String> skuIds = templateSet.getRelatedSkuIds(component);
                                                        for (String skuGuid : skuIds) {
                                                            final String originId = skuGuidToOriginId.get(skuGuid);
                                                            Log.e("SkuHandler", "Download SKU failed cause by IDC. original GUID=" + originId + ", SKU GUID=" + skuGuid);
                                                            doneCount.incrementAndGet();
                                                            errorMapRef.put(originId, ErrorCodes.toErrorCode(t));
                                                        }
                                                        if (!skuIds.isEmpty()) {
                                                            AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                                                        }
                                                        return Collections.emptyList();
                                                    }))
                                            .flatMapIterable(Functions.identity())
                                            .toList()
                                            .doOnSuccess(templates -> {
                                                // complete and release run only once all components
                                                // of the batch have settled.
                                                cancelable.throwIfCanceled();
                                                templateSet.complete();
                                                templateSet.release();
                                            })
                                            .onErrorReturn(t -> {
                                                // Catches errors that escape the per-component
                                                // handling, such as a cancel or a failure in
                                                // complete. Every entry of the batch, including ones
                                                // already counted, gets this error and is counted
                                                // again, followed by one progress report.
                                                for (Map.Entry<String, String> entry : entries) {
                                                    Log.d("SkuHandler", "Download SKU by GUID failed (insert DB). original GUID=" + entry.getKey()
                                                            + ", SKU GUID=" + entry.getValue(), t);
                                                    doneCount.incrementAndGet();
                                                    errorMapRef.put(entry.getKey(), ErrorCodes.toErrorCode(t));
                                                }
                                                AppContext.runOnUiThread(() -> callback.progress(doneCount.get(), totalCount));
                                                return Collections.emptyList();
                                            });
                                }
                                return Single.just(Collections.emptyList());
                            })
                            .toObservable()
                            .observeOn(Schedulers.io());
                })
                .toList()
                .map(downloaded -> Pair.create(skuInfoListRef, errorMapRef))
                .onErrorReturn(throwable -> {
                    // Reached only by errors outside the per-batch handling; the maps gathered so
                    // far are returned as they stand.
                    Log.d("SkuHandler", "[downloadSkusByProtocol] failed.", throwable);
                    return Pair.create(skuInfoListRef, errorMapRef);
                });
    }

    /**
     * Delete a list of SKU from local.
     *
     * @param skuGUIDs a list of GUID for SKU to be delete.
     * @param callback completion callback.
     */
    public void deleteSkus(@NonNull List<String> skuGUIDs, @NonNull DeleteSkusCallback callback) {
        // Deletes the SKUs one after another on io, removing each id usage record before
        // SkuManager.deleteSku. A failure stops at that SKU, so later ones stay stored. onComplete
        // carries no result and runs through doFinally on success, failure or dispose.
        Checks.checkNotNull(skuGUIDs, "skuGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[deleteSkus] start, size=" + skuGUIDs.size());
        Single<List<String>> downloadSkus = Observable.fromIterable(skuGUIDs).subscribeOn(Schedulers.io())
                .map(skuGuid -> {
                    IdUsageHelper.removeSku(skuGuid);
                    SkuManager.getInstance().deleteSku(skuGuid);
                    return skuGuid;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread());

        // doFinally sits after observeOn, so onComplete runs on the main thread when the chain
        // ends on its own.
        final Disposable disposable = downloadSkus.doFinally(callback::onComplete)
                .subscribe(
                        deleted -> Log.info("SkuHandler", "[deleteSkus] completed."),
                        throwable -> Log.d("SkuHandler", "[deleteSkus] failed.", throwable));
        disposables.add(disposable);
    }

    /**
     * Query update status from server.
     *
     * @param skuGUIDs a list of {@link SkuInfo#guid}
     */
    public void checkNeedToUpdateWithGUIDs(@NonNull List<String> skuGUIDs, @NonNull CheckNeedToUpdateWithGUIDsCallback callback) {
        // Reports a MakeupItemStatus for each caller id. The server metadata is fetched with
        // persist(false) and no prefetching, so nothing is written locally. An unsuccessful result
        // becomes an empty list and still ends in onSuccess. Ids that fail mapping, or are absent
        // from the response, get no entry in the map.
        Checks.checkNotNull(skuGUIDs, "skuGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[checkNeedToUpdateWithGUIDs] start, size=" + skuGUIDs.size());
        final Map<String, String> originIdsMap = new ConcurrentHashMap<>();
        final Map<String, MakeupItemStatus> statusMap = new ConcurrentHashMap<>();
        final Disposable disposable = mapProductIds(skuGUIDs)
                .subscribeOn(Schedulers.io())
                .map(pair -> {
                    // Keyed by SKU GUID so each returned metadata can be traced back to the
                    // caller's id.
                    originIdsMap.put(pair.second, pair.first);
                    return pair.second;
                })
                .toList()
                .flatMap(skuGuids -> SkuManager.getInstance().fetchMetadata(skuGuids,
                        new SkuManager.QueryOptions.Builder().priority(NetworkTaskManager.TaskPriority.NORMAL)
                                .persist(false).prefetchImages(false).prefetchTemplates(false).build()))
                .flattenAsObservable(result -> {
                    if (result.isSuccessful()) {
                        return (Iterable<SkuMetadata>) result.getResult();
                    }
                    return Collections.<SkuMetadata>emptyList();
                })
                .map(metadata -> {
                    final String originId = originIdsMap.get(metadata.getGuid());
                    // NOT_FOUND and NOT_SUPPORT map straight to statuses. Any other code gives
                    // UPDATED only when a local row exists with exactly the same lastModified;
                    // every other case, in either direction, is OUTDATED. For example, local 100
                    // against server 90 is still OUTDATED.
                    switch (metadata.getStatusCode()) {
                        case NOT_FOUND:
                            statusMap.put(originId, MakeupItemStatus.NOT_FOUND);
                            break;
                        case NOT_SUPPORT:
                            statusMap.put(originId, MakeupItemStatus.NOT_SUPPORTED);
                            break;
                        default:
                            final SkuMetadata local = SkuMetadataFinder.find(metadata.getGuid());
                            if (local != null && local.getLastModified() == metadata.getLastModified()) {
                                statusMap.put(originId, MakeupItemStatus.UPDATED);
                            } else {
                                statusMap.put(originId, MakeupItemStatus.OUTDATED);
                            }
                            break;
                    }
                    return originId;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        originIds -> {
                            Log.info("SkuHandler", "[checkNeedToUpdateWithGUIDs] succeed. statusMap.size=" + statusMap.size());
                            callback.onSuccess(statusMap);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[checkNeedToUpdateWithGUIDs] failed", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        disposables.add(disposable);
    }

    /**
     * Reports a MakeupItemStatus for each requested SKU set id. Sets are fetched from the server
     * in batches of 30 and merged by id, then each id is classified. Only sets stored locally and
     * not newer on the server get their SKUs checked. All errors reach onFailure.
     */
    public void checkNeedToUpdateWithSkuSetGUIDs(@NonNull List<String> skuSetGUIDs, @NonNull CheckNeedToUpdateWithGUIDsCallback callback) {
        Checks.checkNotNull(skuSetGUIDs, "skuSetGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[checkNeedToUpdateWithSkuSetGUIDs] start, size=" + skuSetGUIDs.size());
        // The copy fixes the id list, which is walked twice: once to request the sets and once to
        // classify them.
        final List<String> guidList = ImmutableList.copyOf(skuSetGUIDs);
        final Map<String, MakeupItemStatus> skuSetStatusMap = new ConcurrentHashMap<>();
        final Map<String, SkuMetadata> skuMetadataMap = new ConcurrentHashMap<>();

        // Batches of 30 ids go through flatMap, so several set requests may be in flight at once;
        // their sets are merged into one map by set id.
        final Disposable disposable = Observable.fromIterable(guidList)
                .buffer(30)
                .flatMap(skuSetIds -> new GetSkuSetCacheRequest(skuSetIds).query()
                        .map(skuSetsResponse -> skuSetsResponse.getSkuSets())
                        .toObservable()
                        .concatMapIterable(Functions.identity()))
                .collectInto(new ConcurrentHashMap<String, SkuSetResponse>(), (map, skuSet) -> map.put(skuSet.skuSetId, skuSet))
                .flatMap(skuSets -> {
                    final Set<String> skuGuids = Sets.newConcurrentHashSet();
                    return Observable.fromIterable(guidList)
                            .filter(skuSetId -> {
                                // A set missing from the responses is NOT_FOUND. Format versions
                                // in (0, 2.0] go on; for example, 1.0 goes on while 3.0 or 0 gives
                                // NOT_SUPPORTED. A set that goes on but is not stored locally, or
                                // is newer on the server, is OUTDATED. Only the rest pass the
                                // filter, and their SKU GUIDs are collected for one metadata
                                // request.
                                final SkuSetResponse skuSet = skuSets.get(skuSetId);
                                if (skuSet == null) {
                                    skuSetStatusMap.put(skuSetId, MakeupItemStatus.NOT_FOUND);
                                    return false;
                                }
                                final float formatVersion = skuSet.getFormatVersion();
                                if (!(formatVersion > 2.0F) && Float.compare(formatVersion, 0.0F) > 0) {
                                    final Optional<SkuSetMetadata> local = PanelDataCenter.SkuSets.getSkuSet(skuSetId);
                                    if (local.isPresent() && skuSet.lastModified <= local.get().getLastModified()) {
                                        skuGuids.addAll(Lists.transform(skuSet.getSkus(), sku -> Checks.requireNonNull(sku).skuGuid));
                                        return true;
                                    }
                                    skuSetStatusMap.put(skuSetId, MakeupItemStatus.OUTDATED);
                                    return false;
                                }
                                skuSetStatusMap.put(skuSetId, MakeupItemStatus.NOT_SUPPORTED);
                                return false;
                            })
                            .toList()
                            .flatMap(validSkuSetIds -> skuGuids.isEmpty() ? Single.just(validSkuSetIds)
                                    : SkuManager.getInstance().fetchMetadata(skuGuids,
                                    new SkuManager.QueryOptions.Builder().priority(NetworkTaskManager.TaskPriority.NORMAL)
                                            .persist(false).prefetchImages(false).prefetchTemplates(false).build())
                                    .flattenAsObservable(result -> {
                                        if (result.isSuccessful()) {
                                            return (Iterable<SkuMetadata>) result.getResult();
                                        }
                                        return Collections.<SkuMetadata>emptyList();
                                    })
                                    .collectInto(skuMetadataMap, (map, metadata) -> map.put(metadata.getGuid(), metadata))
                                    .flatMapObservable(map -> Observable.fromIterable(validSkuSetIds))
                                    .map(skuSetId -> {
                                        final SkuSetResponse skuSet = skuSets.get(skuSetId);
                                        boolean outdated = false;
                                        boolean notFound = false;
                                        // A SKU missing from the response or not OK counts as not
                                        // found; one with a valid local copy that is not older is
                                        // current; any other SKU is outdated. The set is UPDATED
                                        // only when every SKU is current. For example, 3 SKUs with
                                        // one older locally make the set OUTDATED.
                                        for (SkuSetSku sku : skuSet.getSkus()) {
                                            final SkuMetadata local = SkuManager.getInstance().getSkuMetadata(sku.skuGuid);
                                            final SkuMetadata latest = skuMetadataMap.get(sku.skuGuid);
                                            if (latest == null || latest.getStatusCode() != SkuMetadata.StatusCode.OK) {
                                                Log.e("SkuHandler", "[checkNeedToUpdateWithSkuSetGUIDs] SKU id=" + sku.skuGuid
                                                        + " not found in SKU set id=" + skuSet.skuSetId);
                                                notFound = true;
                                                continue;
                                            }
                                            if (SkuManager.isValid(local) && local.getLastModified() >= latest.getLastModified()) {
                                                continue;
                                            }
                                            Log.info("SkuHandler", "[checkNeedToUpdateWithSkuSetGUIDs] SKU id=" + sku.skuGuid
                                                    + " not found in SKU set id=" + skuSet.skuSetId);
                                            outdated = true;
                                        }
                                        if (!outdated && !notFound) {
                                            skuSetStatusMap.put(skuSetId, MakeupItemStatus.UPDATED);
                                        } else {
                                            skuSetStatusMap.put(skuSetId, MakeupItemStatus.OUTDATED);
                                        }
                                        return skuSetId;
                                    })
                                    .toList());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        skuSetIds -> {
                            Log.info("SkuHandler", "[checkNeedToUpdateWithSkuSetGUIDs] succeed. statusMap.size=" + skuSetStatusMap.size());
                            callback.onSuccess(skuSetStatusMap);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[checkNeedToUpdateWithSkuSetGUIDs] failed", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        disposables.add(disposable);
    }

    /**
     * Get SKU info for given GUID list.
     *
     * @param skuGUIDs a list of {@link SkuInfo#guid}
     */
    public void getSkuInfosWithGUIDs(@NonNull List<String> skuGUIDs, @NonNull GetSkuInfosWithGUIDsCallback callback) {
        // Returns SkuInfo only for caller ids whose SKU is stored locally, with no server request.
        // Errors end in onComplete with an empty list, since this callback has no failure method.
        Checks.checkNotNull(skuGUIDs, "skuGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[getSkuInfosWithGUIDs] start, size=" + skuGUIDs.size());

        final boolean needToMapping = ProductMappingUtility.isEnabled();
        final Disposable disposable = getSkuInfoObservable(skuGUIDs, needToMapping).toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        skuInfoList -> {
                            Log.info("SkuHandler", "[getSkuInfosWithGUIDs] succeed. size=" + skuInfoList.size());
                            callback.onComplete(skuInfoList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getSkuInfosWithGUIDs] failed.", throwable);
                            callback.onComplete(Collections.emptyList());
                        });
        disposables.add(disposable);
    }

    /**
     * Blocking variant for worker threads, enforced by checkWorkerThread. Duplicate ids are
     * dropped through the HashSet, which does not keep order. The result is keyed by skuInfo.guid,
     * which createSkuInfo sets to the caller's id.
     */
    @WorkerThread
    static Map<String, SkuInfo> getSkuInfosBlocking(Collection<String> skuGUIDs, boolean needToMapping) {
        ThreadChecks.checkWorkerThread();
        return getSkuInfoObservable(new ArrayList<>(new HashSet<>(skuGUIDs)), needToMapping)
                .collectInto(new ConcurrentHashMap<String, SkuInfo>(), (map, skuInfo) -> map.put(skuInfo.guid, skuInfo))
                .blockingGet();
    }

    /**
     * Waits for ensureInitialized, maps the ids, keeps only SKUs SkuManager holds, and builds each
     * SkuInfo under the caller's id. onErrorReturn ends the stream after items already emitted;
     * its absent placeholder is filtered out, so callers get the items built before the error.
     */
    private static Observable<SkuInfo> getSkuInfoObservable(List<String> skuGUIDs, boolean needToMapping) {
        return SkuManager.getInstance().ensureInitialized()
                .andThen(mapProductIds(skuGUIDs))
                .subscribeOn(Schedulers.io())
                .filter(pair -> SkuManager.getInstance().hasSku(pair.second))
                .map(pair -> {
                    final SkuMetadata metadata = SkuManager.getInstance().getSkuMetadata(pair.second);
                    return Optional.of(createSkuInfo(BeautyModeHelper.fromFeatureType(metadata.getFeatureType()), pair.first, metadata, needToMapping));
                })
                .onErrorReturn(throwable -> {
                    Log.d("SkuHandler", "getSkuInfosWithGUIDs failed", throwable);
                    return Optional.absent();
                })
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    /**
     * Get SKU set info for given GUID list.
     *
     * @param skuSetGUIDs a list of {@link SkuSetInfo#guid}
     */
    public void getSkuSetInfosWithGUIDs(@NonNull List<String> skuSetGUIDs, @NonNull GetSkuSetInfosWithGUIDsCallback callback) {
        // Reads the stored sets by id with no server request. Sets whose items come out empty are
        // left out, and errors end in onComplete with an empty list.
        Checks.checkNotNull(skuSetGUIDs, "skuSetGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[getSkuSetInfosWithGUIDs] start, size=" + skuSetGUIDs.size());
        final boolean needToMapping = ProductMappingUtility.isEnabled();
        final Disposable disposable = PanelDataCenter.SkuSets.querySkuSets(ImmutableList.copyOf(skuSetGUIDs))
                .flattenAsObservable(Functions.identity())
                .map(skuSet -> new Pair<>(skuSet, SkuSetInfo.createItems(skuSet.getGuid(), needToMapping)))
                .filter(pair -> !pair.second.isEmpty())
                .map(pair -> new SkuSetInfo(pair.first, pair.second))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        skuSetInfoList -> {
                            Log.info("SkuHandler", "[getSkuSetInfosWithGUIDs] succeed. size=" + skuSetInfoList.size());
                            callback.onComplete(skuSetInfoList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getSkuSetInfosWithGUIDs] failed.", throwable);
                            callback.onComplete(Collections.emptyList());
                        });
        disposables.add(disposable);
    }

    /**
     * Emits (caller id, SKU GUID) pairs. With mapping on, mapShadeIdsToProductIds runs once on io
     * for the whole list, and ids absent from its result are logged and dropped; callers detect
     * mapping failures by these missing ids. With mapping off every id pairs with itself, so "a"
     * gives ("a", "a").
     */
    private static Observable<Pair<String, String>> mapProductIds(List<String> skuGUIDs) {
        if (ProductMappingUtility.isEnabled()) {
            return Single.fromCallable(() -> ProductMappingUtility.mapShadeIdsToProductIds(skuGUIDs))
                    .subscribeOn(Schedulers.io())
                    .toObservable()
                    .flatMap(skuGuidMap -> Observable.fromIterable(skuGUIDs)
                            .filter(productId -> {
                                if (skuGuidMap.containsKey(productId)) {
                                    return true;
                                }
                                Log.e("SkuHandler", "map to skuGuid failed, productId=" + productId);
                                return false;
                            })
                            .map(productId -> new Pair<>(productId, skuGuidMap.get(productId))));
        }
        return Observable.fromIterable(skuGUIDs)
                .map(guid -> new Pair<>(guid, guid));
    }

    /**
     * Returns the status stored by the last successful getListByEffect for this effect and type,
     * and OK when no such list has been fetched.
     */
    public ListStatus getListStatusByEffect(MakeupEffect effect, Type type) {
        Log.info("SkuHandler", "[getListStatusByEffect] start");
        final Map<Type, ListStatus> statusMap = listStatusByEffect.get(effect);
        if (statusMap != null) {
            final ListStatus status = statusMap.get(type);
            if (status != null) {
                Log.info("SkuHandler", "[getListStatusByEffect] end. status=" + status);
                return status;
            }
        }
        Log.info("SkuHandler", "[getListStatusByEffect] end. status ok.");
        return ListStatus.OK;
    }

    /**
     * Creates the synchronized inner EnumMap on the first status for an effect. Its only caller
     * runs on the main thread, so this check-then-put is not interleaved with other writes.
     */
    private void setListStatus(final MakeupEffect effect, final Type type, final ListStatus status) {
        Map<Type, ListStatus> statusMap = listStatusByEffect.get(effect);
        if (statusMap != null) {
            statusMap.put(type, status);
        } else {
            statusMap = Collections.synchronizedMap(new EnumMap<>(Type.class));
            statusMap.put(type, status);
            listStatusByEffect.put(effect, statusMap);
        }
    }

    /**
     * Computes the sub items on io from the item's own mode and reports on the main thread; errors
     * reach onFailure through toErrorCode.
     */
    public void getSubItemList(@NonNull SkuItemInfo skuItemInfo, @NonNull GetSubItemListCallback callback) {
        Checks.checkNotNull(skuItemInfo, "skuItemInfo can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[getSubItemList] start, skuItemInfo.guid=" + skuItemInfo.getGuid());
        final Disposable disposable = Single.fromCallable(() -> Collections.unmodifiableList(SubItemInfo.getSubItems(skuItemInfo.mode, skuItemInfo)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        subItemInfoList -> {
                            Log.info("SkuHandler", "[getSubItemList] succeed, skuItemInfo.guid=" + skuItemInfo.getGuid()
                                    + " subItemInfoList.size=" + subItemInfoList.size());
                            callback.onSuccess(subItemInfoList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getSubItemList] failed.", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        disposables.add(disposable);
    }

    public void getSubItemListWithGUID(@NonNull String skuItemGuid, @NonNull GetSubItemListCallback callback) {
        Checks.checkNotNull(skuItemGuid, "skuItemGuid can't be null");
        Checks.checkNotNull(callback, "callback can't be null");
        Log.info("SkuHandler", "[getSubItemListWithGUID] start");
        final boolean needToMapping = ProductMappingUtility.isEnabled();
        // Resolves a beauty mode and SKU item GUID for the caller's id, then loads the sub items
        // on io; every failure, including an unknown id, reaches onFailure.
        final Disposable disposable = Single.fromCallable(() -> {
            BeautyMode mode;
            String mappedGuid;
            if (!needToMapping) {
                mode = BeautyMode.UNDEFINED;
                // find the beauty mode that owns this SKU item
                for (BeautyMode candidate : BeautyMode.values()) {
                    final SkuMetadata metadata = SkuManager.getInstance().findSkuMetadata(candidate, skuItemGuid);
                    // The first mode in BeautyMode.values() order whose lookup returns neither
                    // sentinel wins; the search stops there.
                    if (metadata != SkuManager.EMPTY_METADATA && metadata != SkuManager.UNAVAILABLE_METADATA) {
                        mode = candidate;
                        break;
                    }
                }
                mappedGuid = skuItemGuid;
            } else {
                // With mapping on, the mapping row found by the shade id supplies both the beauty
                // mode, through its type, and the SKU item GUID.
                final ProductMappingRow mapping = ProductMappingDatabase.getInstance().findByShadetId(skuItemGuid).get();
                mode = BeautyMode.valueOfSkuFeatureType(mapping.getType());
                mappedGuid = mapping.getSkuItemGuid();
            }
            // An id that matched no beauty mode ends here with IllegalArgumentException, delivered
            // through onFailure.
            if (mode == BeautyMode.UNDEFINED) {
                throw new IllegalArgumentException("Unknown sku item guid. Can't get beauty mode. original guid=" + skuItemGuid
                        + ", mapped guid=" + mappedGuid);
            }
            Log.info("SkuHandler", "[getSubItemListWithGUID] mapped sku item guid=" + mappedGuid);
            return Collections.unmodifiableList(SubItemInfo.getSubItems(mode, mappedGuid));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        subItemInfoList -> {
                            Log.info("SkuHandler", "[getSubItemListWithGUID] succeed.");
                            callback.onSuccess(subItemInfoList);
                        },
                        throwable -> {
                            Log.d("SkuHandler", "[getSubItemListWithGUID] failed.", throwable);
                            callback.onFailure(ErrorCodes.toErrorCode(throwable));
                        });
        disposables.add(disposable);
    }

    /**
     * FACE_CONTOUR is supported for LIVE but not EDIT, SKIN_SMOOTHER for neither, and accessory
     * modes for LIVE only.
     */
    private static boolean isSupported(BeautyMode beautyMode, Type type) {
        return isSupportedMode(beautyMode) && (type != Type.EDIT || isEditSupported(beautyMode));
    }

    /**
     * These four modes are rejected for both types.
     */
    private static boolean isSupportedMode(BeautyMode beautyMode) {
        return beautyMode != BeautyMode.SKIN_SMOOTHER
                && beautyMode != BeautyMode.FACE_ART
                && beautyMode != BeautyMode.FACE_RESHAPER
                && beautyMode != BeautyMode.EYE_ENLARGER;
    }

    private static boolean isEditSupported(BeautyMode beautyMode) {
        return !beautyMode.isAccessory()
                && beautyMode != BeautyMode.FACE_CONTOUR;
    }

    /**
     * Non-accessory modes get their list back as it was. For accessories, a SKU is kept only when
     * every item has item data whose config is enabled; a SKU with no items is kept, because the
     * inner loop never clears supported.
     */
    private static List<SkuMetadata> filterAccessorySkus(BeautyMode beautyMode, List<SkuMetadata> skuMetadataList) {
        if (!beautyMode.isAccessory()) {
            return skuMetadataList;
        }

        final List<SkuMetadata> filtered = new LinkedList<>();
        for (SkuMetadata skuMetadata : skuMetadataList) {
            boolean supported = true;
            for (SkuMetadata.Item item : skuMetadata.getItems()) {
                YMKPrimitiveData.ItemData accessory = TemplateUtils.getItemData(item.getGuid());
                if (accessory == null || !accessory.getConfig().isEnabled()) {
                    supported = false;
                    break;
                }
            }
            if (supported) {
                filtered.add(skuMetadata);
            }
        }
        return filtered;
    }

    /**
     * Download a list of SKU set from server.
     *
     * @param skuSetGUIDs a list of GUID for SKU set to be download.
     * @param callback    progress callback.
     * @return a handle used to cancel.
     */
    public Cancelable downloadSkuSets(@NonNull List<String> skuSetGUIDs, @NonNull DownloadSkuSetsCallback callback) {
        // Downloads SKU sets by id and reports per-set results and errors in onComplete. An empty
        // list answers at once with empty maps and the EMPTY handle. Otherwise the returned handle
        // is registered with cancelOnRelease, and onComplete runs however the chain ends.
        Checks.checkNotNull(skuSetGUIDs, "skuSetGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[downloadSkuSets] start, size=" + skuSetGUIDs.size());

        if (skuSetGUIDs.isEmpty()) {
            Log.info("SkuHandler", "[downloadSkuSets] SKU set GUID list is empty.");
            AppContext.runOnUiThread(() -> callback.onComplete(Collections.emptyMap(), Collections.emptyMap()));
            return CancelableTask.EMPTY;
        }

        final CancelableTask cancelable = new CancelableTask();
        cancelOnRelease(cancelable);

        final boolean needToMapping = ProductMappingUtility.isEnabled();
        final Map<String, SkuSetInfo> skuInfoListRef = new ConcurrentHashMap<>();
        final Map<String, ErrorCode> errorMapRef = new ConcurrentHashMap<>();
        final int totalCount = skuSetGUIDs.size();
        final AtomicInteger doneCount = new AtomicInteger();

        final Disposable disposable = SkuSetRepository.querySkuSets(skuSetGUIDs)
                .subscribeOn(Schedulers.io())
                .concatMapIterable(skuSetsResponse -> skuSetsResponse.getSkuSets())
                .collectInto(new ConcurrentHashMap<String, SkuSetResponse>(), (map, skuSet) -> map.put(skuSet.skuSetId, skuSet))
                .flatMapObservable(skuSets -> Observable.fromIterable(skuSetGUIDs)
                        .filter(skuSetId -> {
                            // A set missing from the response is recorded as OTHER without a
                            // progress step. A set with no SKUs gets CONTENT_ISSUE and counts as
                            // done.
                            final SkuSetResponse skuSet = skuSets.get(skuSetId);
                            if (skuSet == null) {
                                Log.e("SkuHandler", "[downloadSkuSets] sku set not found, id=" + skuSetId);
                                errorMapRef.put(skuSetId, ErrorCode.OTHER);
                                return false;
                            }
                            if (skuSet.getSkus().isEmpty()) {
                                errorMapRef.put(skuSetId, ErrorCode.CONTENT_ISSUE);
                                AppContext.runOnUiThread(() -> callback.progress(doneCount.incrementAndGet(), totalCount));
                                return false;
                            }
                            return true;
                        })
                        .flatMapSingle(skuSetId -> {
                            final SkuSetResponse skuSet = skuSets.get(skuSetId);
                            final Optional<SkuSetMetadata> local = PanelDataCenter.SkuSets.getSkuSet(skuSetId);
                            // an up-to-date SKU set only needs its SKUs, otherwise the whole set is downloaded
                            return (local.isPresent() && skuSet.lastModified <= local.get().getLastModified()
                                    ? Observable.fromIterable(skuSet.getSkus())
                                    .map(sku -> sku.skuGuid)
                                    .flatMapSingle(skuGuid -> ApplyEffectUtility.downloadSku(skuGuid, CacheStrategy.UPDATE_FIRST, cancelable,
                                            NetworkTaskManager.TaskPriority.LOW, null))
                                    .toList()
                                    : ApplyEffectUtility.downloadSkuSets(Collections.singletonList(skuSetId), CacheStrategy.UPDATE_FIRST, cancelable,
                                    NetworkTaskManager.TaskPriority.LOW, false))
                                    .doOnSuccess(downloaded -> {
                                        try {
                                            // After the download, the set is read back from local
                                            // storage. An empty item list records CONTENT_ISSUE
                                            // under the stored set's GUID; an exception is
                                            // recorded under the requested id. Each set counts as
                                            // done exactly once on this path, whether or not it
                                            // succeeded.
                                            final Optional<SkuSetMetadata> skuSetMetadata = PanelDataCenter.SkuSets.getSkuSet(skuSetId);
                                            final List<SkuSetItemInfo> items = SkuSetInfo.createItems(skuSetMetadata.get().getGuid(), needToMapping);
                                            if (items.isEmpty()) {
                                                errorMapRef.put(skuSetMetadata.get().getGuid(), ErrorCode.CONTENT_ISSUE);
                                            } else {
                                                skuInfoListRef.put(skuSetId, new SkuSetInfo(skuSetMetadata.get(), items));
                                            }
                                        } catch (Throwable t) {
                                            Log.d("SkuHandler", "[downloadSkuSets] get downloaded SkuSetInfo failed", t);
                                            errorMapRef.put(skuSetId, ErrorCodes.toErrorCode(t));
                                        }
                                        AppContext.runOnUiThread(() -> callback.progress(doneCount.incrementAndGet(), totalCount));
                                    })
                                    .onErrorReturn(t -> {
                                        // A failed download records its error and counts as done.
                                        // The empty list lets the other sets continue instead of
                                        // ending the chain.
                                        Log.d("SkuHandler", "[downloadSkuSets] get downloaded SkuSetInfo failed, skuSetId=" + skuSetId, t);
                                        errorMapRef.put(skuSetId, ErrorCodes.toErrorCode(t));
                                        AppContext.runOnUiThread(() -> callback.progress(doneCount.incrementAndGet(), totalCount));
                                        return Collections.emptyList();
                                    });
                        }))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> callback.onComplete(skuInfoListRef, errorMapRef))
                .subscribe(
                        downloaded -> Log.info("SkuHandler", "[downloadSkuSets] succeed."),
                        throwable -> Log.d("SkuHandler", "[downloadSkuSets] failed.", throwable));

        this.disposables.add(disposable);

        // The first progress report is 0 of the number of ids passed in.
        AppContext.runOnUiThread(() -> callback.progress(0, skuSetGUIDs.size()));

        return cancelable;
    }

    /**
     * Delete a list of SKU set from local.
     *
     * @param skuSetGUIDs a list of GUID for SKU set to be delete.
     * @param callback    completion callback.
     */
    public void deleteSkuSets(@NonNull List<String> skuSetGUIDs, @NonNull DeleteSkuSetsCallback callback) {
        // Removes each set's rows from the info, item and detail tables, grouped in one
        // runInTransaction call on the writable database. The SKUs the sets refer to are not
        // deleted. onComplete runs through doFinally whether the delete succeeds or fails.
        Checks.checkNotNull(skuSetGUIDs, "skuSetGUIDs can't be null");
        Checks.checkNotNull(callback, "callback can't be null");

        Log.info("SkuHandler", "[deleteSkuSets] start, size=" + skuSetGUIDs.size());

        final Single<List<String>> deleteSkuSets = Single.fromCallable(() -> {
            final SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
            SqlUtils.runInTransaction(database, () -> {
                for (String skuSetId : skuSetGUIDs) {
                    SkuSetInfoDao.delete(database, skuSetId);
                    SkuSetItemDao.delete(database, skuSetId);
                    SkuSetDetailDao.delete(database, skuSetId);
                }
            });
            return skuSetGUIDs;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        final Disposable disposable = deleteSkuSets.doFinally(callback::onComplete)
                .subscribe(
                        deleted -> Log.info("SkuHandler", "[deleteSkuSets] completed."),
                        throwable -> Log.d("SkuHandler", "[deleteSkuSets] failed.", throwable));
        disposables.add(disposable);
    }

    /**
     * Clear all downloaded data for SKU and SKU set.
     *
     * @param clearCallback a callback when all downloaded data is removed completely .
     */
    public void clearAll(@NonNull ClearCallback clearCallback) {
        // Wipes every downloaded SKU and SKU set through clearStorage. onCleared runs through
        // doFinally after both success and failure; a failure is only logged.
        Checks.checkNotNull(clearCallback, "clearCallback can't be null");

        Log.info("SkuHandler", "[clearAll] start");
        final Disposable disposable = clearStorage()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(clearCallback::onCleared)
                .subscribe(
                        () -> Log.info("SkuHandler", "clearAll ended."),
                        throwable -> Log.warn("SkuHandler", "clearAll failed.", throwable));
        disposables.add(disposable);
    }

    /**
     * A failure while clearing SKU id usage records is ignored, so the rest always runs. That rest
     * wipes the status preferences, deletes every SKU, resets SkuManager and clears the SKU set
     * repository.
     */
    static Completable clearStorage() {
        return IdUsageHelper.clearByType(IdUsageDao.Type.SKU)
                .onErrorResumeNext(throwable -> Completable.complete())
                .andThen(Completable.fromRunnable(() -> {
                    clearStatusCache();
                    SkuManager.deleteAll();
                    SkuManager.getInstance().reset();
                    SkuSetRepository.clear();
                }));
    }

    /**
     * Disposing disposables stops every chain and cancels every handle registered through
     * cancelOnRelease. A disposed CompositeDisposable also disposes anything added later, so
     * chains started on this handler afterwards are disposed at once.
     */
    void release() {
        disposables.dispose();
        SkuManager.getInstance().reset();
    }

    /**
     * Releases the handler MakeupLib holds now; nothing when it holds none.
     */
    static void releaseAll() {
        final SkuHandler handler = MakeupLib.skuHandler;
        if (handler != null) {
            handler.release();
        }
    }

    /**
     * With a handler present, the cancel is tied to that handler's release. Without one, the task
     * is canceled at once, so it never runs unowned.
     */
    static void cancelOnRelease(@NonNull final Cancelable cancelable) {
        final SkuHandler instance = MakeupLib.getSkuHandler();
        if (instance != null) {
            Log.info("SkuHandler", "[cancelOnReleased] add to taskDisposables");
            instance.disposables.add(Disposables.fromRunnable(cancelable::cancel));
        } else {
            Log.info("SkuHandler", "[cancelOnReleased] cancel directly");
            cancelable.cancel();
        }
    }

    /**
     * Clears the whole status preference store, so the saved status and both stored versions go
     * back to their defaults.
     */
    static void clearStatusCache() {
        StatusPreferences.preferences.clear();
    }

    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateCallback {
        void onSuccess(boolean isNeedUpdate);

        void onFailure(ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback {
        /**
         * Called through runOnUiThread with the number of finished steps and the total.
         */
        void progress(int step, int stepCount);

        void onSuccess();

        void onFailure(ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetListCallback {
        void onSuccess(List<SkuInfo> skuInfoList);

        void onFailure(ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadSkusCallback {
        void progress(int step, int stepCount);

        /**
         * Both maps are keyed by the ids the caller passed in, which are shade or product ids when
         * mapping is on.
         */
        void onComplete(Map<String, SkuInfo> skuInfoList, Map<String, ErrorCode> errorMap);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DeleteSkusCallback {
        void onComplete();
    }

    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    public interface ClearCallback {
        void onCleared();
    }

    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateWithGUIDsCallback {
        void onSuccess(Map<String, MakeupItemStatus> statusMap);

        void onFailure(ErrorCode e);
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetSkuInfosWithGUIDsCallback {
        void onComplete(List<SkuInfo> skuInfoList);
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetSubItemListCallback {
        void onSuccess(List<SubItemInfo> subItemInfoList);

        void onFailure(ErrorCode e);
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetSkuSetListCallback {
        void onSuccess(List<SkuSetInfo> skuSetList);

        void onFailure(ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public enum Type {
        /**
         * LIVE lists drop accessory SKUs whose items are not all enabled; EDIT is refused for
         * accessory modes and FACE_CONTOUR.
         */
        LIVE, EDIT
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadSkuSetsCallback {
        void progress(int current, int stepCount);

        void onComplete(Map<String, SkuSetInfo> skuSetInfoList, Map<String, ErrorCode> errorMap);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DeleteSkuSetsCallback {
        void onComplete();
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetSkuSetInfosWithGUIDsCallback {
        void onComplete(List<SkuSetInfo> skuSetInfoList);
    }

    @Keep
    @KeepPublicClassMembers
    public enum ListStatus {
        /**
         * MAPPING_INCOMPLETE means the last list dropped at least one SKU or shade because its id
         * could not be mapped.
         */
        OK, MAPPING_INCOMPLETE
    }

    private static final class StatusPreferences {
        /**
         * Stores the status and versions that checkNeedToUpdate compares against; only
         * saveSkuStatus writes them and clearStatusCache wipes them.
         */
        private static final SharedPreferencesWrapper preferences = new SharedPreferencesWrapper(DatabaseSharedPreferences.getInstance("SKU_HANDLER_STATUS_PREFERENCES"));

        static String getSkuStatus() {
            return preferences.getString("KEY_SKU_STATUS", "");
        }

        static float getSkuFormatVersion() {
            // Both version getters default to 0 when nothing has been saved, which never equals
            // the version written by saveSkuStatus.
            return preferences.getFloat("KEY_SKU_FORMAT_VERSION", 0);
        }

        static float getMakeupVersion() {
            return preferences.getFloat("KEY_MAKEUP_VERSION", 0);
        }

        /**
         * The apply batch writes the status together with format version 4.0 and the current
         * makeup version, so all three always describe the same completed sync.
         */
        static void saveSkuStatus(String status) {
            preferences.setString("KEY_SKU_STATUS", status);
            preferences.edit()
                    .putString("KEY_SKU_STATUS", status)
                    .putFloat("KEY_SKU_FORMAT_VERSION", 4.0F)
                    .putFloat("KEY_MAKEUP_VERSION", TemplateUtils.MAKEUP_VERSION)
                    .apply();
        }
    }
}
