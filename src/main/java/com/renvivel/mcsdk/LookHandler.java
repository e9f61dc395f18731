/*
 * Manages makeup looks for callers. It checks the server look list for changes, syncs that list's
 * times into local preferences, and lists, downloads, deletes and clears looks, reporting each
 * result through a callback on the main thread. Each public method builds an RxJava chain that
 * works on io or SKU_SCHEDULER threads and adds it to the shared disposables, so release() can
 * stop it. Two preference stores carry state between calls: statusPrefs holds the list time and
 * makeup version saved by a successful sync, and modifiedPrefs maps each look GUID to its last
 * recorded modified time. Only one syncServer runs at a time, and getList fails at once while a
 * sync is pending.
 */
package com.renvivel.mcsdk;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.database.ymk.looks.LookDao;
import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.metadata.LookMetadata;
import com.torletro.youcammakeup.database.ymk.metadata.LookMetadataDao;
import com.torletro.youcammakeup.download.look.LookDownloader;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.LookListStatus;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.LookListResponse;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListRequest;
import com.torletro.youcammakeup.utility.networkcache.request.GetLookListStatusRequest;
import com.torletro.youcammakeup.utility.networkcache.request.GetLookMetadataRequest;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.renvivel.mcsdk.internal.CancelableTask;
import com.renvivel.mcsdk.internal.ErrorCodeUtils;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.SharedPreferencesWrapper;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The Keep annotations stop ProGuard from removing or renaming this class and its public members,
 * so callers outside the library can reach them by name.
 */
@Keep
@KeepPublicClassMembers
public final class LookHandler {

    private static final String TAG = "LookHandler";
    /**
     * Holds every subscription started by the public methods plus the cancel hooks added by
     * cancelOnRelease. release() disposes them all at once, and anything added to a
     * CompositeDisposable after that is disposed immediately.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the CancelableTask of the syncServer call still running, or null. A sync sets it with
     * getAndSet and clears it only through compareAndSet with its own task, so an older sync that
     * finishes late never clears a newer sync's entry.
     */
    final AtomicReference<Cancelable> pendingSync = new AtomicReference<>();
    /**
     * Caches the Pattern for each look GUID whenever a local pattern is found. The map instance
     * itself is passed to every LookInfo built here. removeLook and clearCache are the only places
     * entries are removed.
     */
    final Map<String, YMKPrimitiveData.Pattern> looks = new ConcurrentHashMap<>();

    /**
     * Package-private, so instances are created only inside this package.
     */
    LookHandler() {
        //Do nothing
    }

    /**
     * Check the list of looks available on the server has updated and also the look sdk version has been up-to-date.
     * @param checkNeedToUpdateCallback The callback class to receive server is up-to-date or not.
     */
    public void checkNeedToUpdate(@NonNull final CheckNeedToUpdateCallback checkNeedToUpdateCallback) {
        Checks.checkNotNull(checkNeedToUpdateCallback, "checkNeedToUpdateCallback can't be null");
        Log.i(TAG, "checkNeedToUpdate start");

        // Deferred so the force-reset flag and both preference stores are read when the chain
        // subscribes, not when it is built. The result is true for a forced reset, for a newer
        // list time, or for a changed makeup version with any look missing or stale.
        final Disposable disposable = Single.defer(() -> {
                    // A forced reset reports that an update is needed without contacting the
                    // server.
                    if (SettingHelper.isForceResetLooks()) {
                        return Single.just(Boolean.TRUE);
                    }
                    // Only the list status is queried here. Its time is compared with the one
                    // saved by the last successful sync, which is Long.MIN_VALUE when no sync has
                    // been saved, so any server time counts as modified.
                    return queryLookList().flatMap(lookListStatus -> {
                        boolean listModified = isListModified(lookListStatus);
                        // When the list is unchanged but the makeup version saved at the last sync
                        // differs from the current one, each look's time is compared as well. With
                        // no saved version the default is 0.0f. When the list is already modified,
                        // this check is skipped because true is already the answer.
                        if (!listModified && Float.compare(TemplateUtils.MAKEUP_VERSION, LookPrefs.getMakeupVersion()) != 0) {
                            Log.i(TAG, "checkNeedToUpdate version changed. newMakeupVer=" + TemplateUtils.MAKEUP_VERSION
                                    + ", oldMakeupVer=" + LookPrefs.getMakeupVersion());
                            return new GetLookListRequest().query().map(lookList -> {
                                List<LookListResponse.LookItem> lookItems = lookList.getLooks();
                                Map<String, ?> savedDates = LookPrefs.modifiedPrefs.getAll();
                                // A count mismatch counts as an update, for example 12 looks on
                                // the server against 11 saved times. modifiedPrefs also gains
                                // entries from downloadLooks through saveModifiedDate, so extra
                                // local entries trigger this too.
                                if (lookItems.size() != savedDates.size()) {
                                    Log.i(TAG, "checkNeedToUpdate LOOK list size is different.");
                                    return true;
                                }
                                for (LookListResponse.LookItem look : lookItems) {
                                    Object savedDate = savedDates.get(look.guid);
                                    // A missing entry, or one not stored as a Long, means this
                                    // look was never recorded.
                                    if (!(savedDate instanceof Long)) {
                                        Log.i(TAG, "checkNeedToUpdate nonexistent LOOK=" + look.guid);
                                        return true;
                                    }
                                    // A saved time older than the server's lastModified means the
                                    // local copy is stale. For example, a saved 400 against a
                                    // server 500 returns true; equal times pass.
                                    if ((Long) savedDate < look.lastModified) {
                                        Log.i(TAG, "checkNeedToUpdate outdated LOOK=" + look.guid);
                                        return true;
                                    }
                                }
                                // Reached only when every server look has a saved time at least as
                                // new as its lastModified.
                                return false;
                            });
                        }
                        // Either the list is modified, or the makeup version is unchanged, so the
                        // list comparison alone decides.
                        return Single.just(listModified);
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        needToUpdate -> {
                            Log.i(TAG, "checkNeedToUpdate success. needToUpdate=" + needToUpdate);
                            checkNeedToUpdateCallback.onSuccess(needToUpdate);
                        },
                        throwable -> {
                            Log.d(TAG, "checkNeedToUpdate query failed", throwable);
                            // The throwable is turned into the code reported to the caller by
                            // ErrorCodeUtils.
                            checkNeedToUpdateCallback.onFailure(ErrorCodeUtils.toReportedErrorCode(throwable));
                        }
                );
        // Tracked so that release() disposes it; after that, neither callback is called.
        disposables.add(disposable);
    }

    /**
     * Sync server and update local look DB.
     * @param syncServerCallback The callback class to receive server sync result.
     * @return The cancel related object. Request can be cancel by calling the {@link Cancelable#cancel()} function.
     */
    public Cancelable syncServer(@NonNull final SyncServerCallback syncServerCallback) {
        Checks.checkNotNull(syncServerCallback, "syncServerCallback can't be null");
        Log.i(TAG, "syncServer start");

        // The handle returned to the caller. Each stage below checks it with throwIfCanceled
        // before doing its work.
        final CancelableTask cancelable = new CancelableTask();
        // Registers the handle with the current handler, so release() also cancels this sync.
        cancelOnRelease(cancelable);

        // only one syncServer can be executed at one time.
        final Cancelable prevPendingSync = pendingSync.getAndSet(cancelable);
        // The previous sync is canceled before this one starts. Its later compareAndSet fails
        // because pendingSync now holds the new task.
        if (prevPendingSync != null) {
            prevPendingSync.cancel();
        }

        // Carries the list status from the flatMap that receives it to doOnSuccess. Its time is
        // saved only after every later step has succeeded.
        final AtomicReference<LookListStatus> lookListStatusRef = new AtomicReference<>();
        final Disposable disposable =
                Completable.defer(() -> {
                            cancelable.throwIfCanceled();
                            // A forced reset first clears usage records, both preference stores,
                            // the cached server list and the looks map through clearUsage.
                            if (SettingHelper.isForceResetLooks()) {
                                return clearUsage();
                            }
                            return Completable.complete();
                        })
                        .doOnComplete(LookHandler::clearStatusPrefs)
                        .andThen(Single.defer(() -> {
                            cancelable.throwIfCanceled();
                            return queryLookList();
                        }))
                        .flatMap(lookListStatus -> {
                            cancelable.throwIfCanceled();
                            lookListStatusRef.set(lookListStatus);
                            // fetchServerLookList also removes each look whose saved time is older
                            // than the server's, before any metadata is fetched.
                            return fetchServerLookList();
                        })
                        .flatMap(lookItems -> fetchMetadata(Lists.transform(lookItems, look -> look.guid))
                                .map(metadataList -> {
                                    // Per-look times are written only after metadata for every
                                    // server look has been fetched. If the metadata request fails,
                                    // no times change and the list time is not saved either.
                                    SharedPreferences.Editor editor = LookPrefs.modifiedPrefs.edit();
                                    for (LookListResponse.LookItem look : lookItems) {
                                        editor.putLong(look.guid, look.lastModified);
                                    }
                                    editor.commit();
                                    return metadataList;
                                }))
                        .doOnSuccess(metadataList -> {
                            // Saving the list time together with the makeup version is what lets a
                            // later checkNeedToUpdate return false. The pending entry is cleared
                            // only if it still holds this task.
                            LookPrefs.saveListLastModified(lookListStatusRef.get().getLastModified());
                            pendingSync.compareAndSet(cancelable, null);
                        })
                        .doOnError(throwable -> pendingSync.compareAndSet(cancelable, null))
                        .doOnDispose(() -> pendingSync.compareAndSet(cancelable, null))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                metadataList -> {
                                    Log.i(TAG, "syncServer success");
                                    syncServerCallback.onSuccess();
                                },
                                throwable -> {
                                    // A SkipCallbackException is only logged; the callback gets no
                                    // call at all.
                                    if (throwable instanceof SkipCallbackException) {
                                        Log.w(TAG, "syncServer canceled.", throwable);
                                    } else {
                                        Log.d(TAG, "syncServer failed", throwable);
                                        syncServerCallback.onFailure(ErrorCodeUtils.toReportedErrorCode(throwable));
                                    }
                                }
                        );

        // Tracked so that release() disposes the chain.
        disposables.add(disposable);

        // Lets the caller cancel. pendingSync keeps holding this task until the chain succeeds,
        // fails or is disposed.
        return cancelable;
    }

    /**
     * Get the list of look info.
     * @param type          The specific type of look info you want to acquire.
     *                      Can be ALL, EDIT or LIVE.
     * @param getListCallback   The callback class to receive the result of this request.
     */
    public void getList(
            @NonNull final Type type,
            @NonNull final GetListCallback getListCallback) {
        Checks.checkNotNull(type, "type can't be null");
        Checks.checkNotNull(getListCallback, "getListCallback can't be null");
        Log.i(TAG, "getList start, type=" + type);

        // While any sync is pending, the request fails with ErrorCode.OTHER. The failure is posted
        // to the main thread, so the callback never runs inside this call.
        if (pendingSync.get() != null) {
            AppContext.postToMainThread(() -> {
                Log.e(TAG, "getList failed. Data is synchronizing.");
                getListCallback.onFailure(ErrorCode.OTHER);
            });
            return;
        }

        final Disposable disposable = Single
                .fromCallable(() -> {
                    // The server order comes from the cache left by the last GetLookListRequest.
                    // Local GUIDs missing from it follow, so a server [a, b] with local [b, c]
                    // gives [a, b, c]. With no cache, only local looks are listed.
                    LookListResponse lookList = CacheProviders.JSONCacheProviders.INSTANCE.getLookListCacheProvider.getCache();
                    List<String> serverGuids;
                    if (lookList != null) {
                        // requireNonNull rejects a null entry in the cached list, which fails the
                        // whole request.
                        serverGuids = FluentIterable.from(lookList.getLooks())
                                .transform(look -> Checks.requireNonNull(look).guid)
                                .toList();
                    } else {
                        serverGuids = Collections.emptyList();
                    }
                    // server looks first, then local looks which are not on the server list
                    return CollectionUtils.concat(serverGuids,
                            FluentIterable.from(LookDao.getGuids(YmkDatabase.getReadableDatabase2(), new String[0]))
                                    .filter(guid -> !serverGuids.contains(guid))
                                    .toList());
                })
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(Functions.identity())
                .map(guid -> {
                    // A look with no metadata row is logged and dropped, not treated as a failure
                    // of the list.
                    LookMetadata metadata = LookMetadataDao.get(YmkDatabase.getReadableDatabase2(), guid);
                    if (metadata == null) {
                        Log.e(TAG, "Can't find metadata of " + guid);
                    }
                    return Optional.fromNullable(metadata);
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(type::matches)
                .map(metadata -> {
                    // Each pattern found also fills the shared looks cache. A look without a local
                    // pattern is still listed, with a null pattern.
                    String guid = metadata.getGuid();
                    Optional<YMKPrimitiveData.Pattern> localPattern = ApplyEffectUtility.getPattern(guid);
                    if (localPattern.isPresent()) {
                        looks.put(guid, localPattern.get());
                    }
                    return new LookInfo(looks, metadata, localPattern.orNull());
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        lookInfos -> {
                            Log.i(TAG, "getList success, type=" + type + " result.size=" + lookInfos.size());
                            getListCallback.onSuccess(lookInfos);
                        },
                        throwable -> {
                            Log.d(TAG, "getList failed", throwable);
                            // Every failure is reported as OTHER, unlike syncServer and download,
                            // which convert the throwable.
                            getListCallback.onFailure(ErrorCode.OTHER);
                        }
                );

        disposables.add(disposable);
    }

    /**
     * Download the look info.
     * @param lookInfo                  The look info to be downloaded. You can get the info through {@link #getList(Type, GetListCallback)} calling.
     * @param downloadCallback The callback class to reveice the download progress & download result.
     * @see LookInfo
     * @return The cancel related object. Request can be cancel by calling the {@link Cancelable#cancel()} function.
     */
    public Cancelable download(
            @NonNull final LookInfo lookInfo,
            @NonNull final DownloadCallback downloadCallback) {
        Checks.checkNotNull(lookInfo, "lookInfo can't be null");
        Checks.checkNotNull(downloadCallback, "downloadCallback can't be null");
        Log.i(TAG, "download start, lookInfo.getGuid=" + lookInfo.getGuid());

        // The handle returned to the caller and also given to the downloader.
        final CancelableTask cancelable = new CancelableTask();
        // Registers the handle so that release() cancels this download.
        cancelOnRelease(cancelable);

        // Starts on io. The downloader is then built and started on SKU_SCHEDULER, where
        // Future.get blocks until the download ends, and the result moves back to io.
        final Disposable disposable = Single
                .just(lookInfo.getMetadata())
                .subscribeOn(Schedulers.io())
                .flatMap(metadata -> {
                    // Stops here if the handle was canceled before the download began.
                    cancelable.throwIfCanceled();
                    return Single
                            .fromCallable(() -> LookDownloader
                                    .forLook(metadata)
                                    .cacheStrategy(CacheStrategy.CACHE_FIRST)
                                    .cancelable(cancelable)
                                    .priority(NetworkTaskManager.TaskPriority.LOW)
                                    .build()
                                    .downloadWithProgress(progress -> AppContext.postToMainThread(
                                            () -> downloadCallback.progress(progress.getProgress())), null)
                                    .toFuture())
                            .map(Future::get)
                            .subscribeOn(ApplyEffectUtility.SKU_SCHEDULER)
                            .observeOn(Schedulers.io());
                })
                .map(result -> {
                    // After the download, the pattern is looked up again so the looks cache
                    // includes it if one is now found. A missing pattern does not fail the
                    // download.
                    String guid = lookInfo.getGuid();
                    Optional<YMKPrimitiveData.Pattern> localPattern = ApplyEffectUtility.getPattern(guid);
                    if (localPattern.isPresent()) {
                        looks.put(guid, localPattern.get());
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            Log.i(TAG, "download success");
                            downloadCallback.onSuccess();
                        },
                        throwable -> {
                            // Only logged for SkipCallbackException; any other error goes to
                            // onFailure.
                            if (throwable instanceof SkipCallbackException) {
                                Log.w(TAG, "download canceled. guid=" + lookInfo.getGuid(), throwable);
                            } else {
                                Log.d(TAG, "download failed. guid=" + lookInfo.getGuid(), throwable);
                                downloadCallback.onFailure(ErrorCodeUtils.toReportedErrorCode(throwable));
                            }
                        }
                );

        // Tracked so that release() disposes the chain.
        disposables.add(disposable);

        // Lets the caller cancel the download.
        return cancelable;
    }

    /**
     * Download the look info list.
     * @param lookGuids                 The list of look GUID to be downloaded. You can get the guid through {@link LookInfo#getGuid()}.
     * @param downloadLooksCallback The callback class to reveice the download progress & download result.
     * @see LookInfo
     * @return The cancel related object. Request can be cancel by calling the {@link Cancelable#cancel()} function.
     */
    public Cancelable downloadLooks(@NonNull final List<String> lookGuids,
                                    @NonNull final DownloadLooksCallback downloadLooksCallback) {
        Checks.checkNotNull(lookGuids, "lookGuids can't be null");
        Checks.checkNotNull(downloadLooksCallback, "downloadLooksCallback can't be null");
        Log.i(TAG, "downloadLooks start, lookGuids.size=" + lookGuids.size());

        // An empty list completes on the main thread with two empty maps. It returns
        // CancelableTask.NONE, which is not registered with the handler.
        if (lookGuids.isEmpty()) {
            Log.i(TAG, "Look GUID list is empty.");
            AppContext.postToMainThread(() -> downloadLooksCallback.onComplete(Collections.emptyMap(), Collections.emptyMap()));
            return CancelableTask.NONE;
        }

        // Each path that settles a GUID (restored, failed or downloaded) calls reportLookProgress
        // once for it, moving this counter toward totalCount.
        final int totalCount = lookGuids.size();
        final AtomicInteger progressCount = new AtomicInteger();

        final CancelableTask cancelable = new CancelableTask();
        cancelOnRelease(cancelable);

        // Both maps are filled from worker threads, hence ConcurrentHashMap. They are handed to
        // onComplete on success and on any failure other than cancellation.
        final Map<String, LookInfo> downloadedLookInfos = new ConcurrentHashMap<>();
        final Map<String, ErrorCode> errors = new ConcurrentHashMap<>();
        final Disposable disposable = Observable
                .defer(() -> {
                    // Progress starts at 0 of the total before any lookup runs.
                    AppContext.postToMainThread(() -> downloadLooksCallback.progress(0, totalCount));
                    List<String> guidsToDownload = new ArrayList<>();
                    for (String guid : lookGuids) {
                        // Looks that already have both a stored pattern and a metadata row are
                        // reused without any network call and count as done. For example, with 5
                        // GUIDs of which 2 are local, only 3 are fetched.
                        if (restoreLocalLook(downloadedLookInfos, guid)) {
                            reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                            continue;
                        }
                        guidsToDownload.add(guid);
                    }
                    // When everything was restored, the stream is empty and onComplete receives
                    // only the restored looks.
                    if (guidsToDownload.isEmpty()) {
                        return Observable.<LookMetadata>empty();
                    }
                    cancelable.throwIfCanceled();
                    // A failed metadata request does not fail the call. Every GUID in the request
                    // gets the same error code and one progress tick, and the stream continues
                    // empty.
                    return fetchMetadata(guidsToDownload)
                            .subscribeOn(Schedulers.io())
                            .onErrorReturn(throwable -> {
                                Log.d(TAG, "Get look metadata failed. guids=" + guidsToDownload, throwable);
                                ErrorCode errorCode = ErrorCodeUtils.toErrorCode(throwable);
                                for (String guid : guidsToDownload) {
                                    errors.put(guid, errorCode);
                                    reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                                }
                                return Collections.emptyList();
                            })
                            .flattenAsObservable(metadataList -> {
                                cancelable.throwIfCanceled();
                                return metadataList;
                            });
                })
                .flatMapSingle(metadata -> {
                    // flatMapSingle handles each look on its own, so one bad look adds an error
                    // entry without stopping the others.
                    cancelable.throwIfCanceled();
                    String guid = metadata.getGuid();
                    try {
                        // If checkLookStatus throws, the look is recorded as an error, gets a
                        // progress tick and is passed on as absent, so it is never downloaded.
                        ApplyEffectUtility.checkLookStatus(metadata);
                    } catch (Throwable t) {
                        Log.d(TAG, "Invalid look metadata. guid=" + guid, t);
                        errors.put(guid, ErrorCodeUtils.toErrorCode(t));
                        reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                        return Single.just(Optional.<LookMetadata>absent());
                    }
                    return Single
                            .fromCallable(() -> LookDownloader
                                    .forLook(metadata)
                                    .cacheStrategy(CacheStrategy.CACHE_FIRST)
                                    .cancelable(cancelable)
                                    .priority(NetworkTaskManager.TaskPriority.LOW)
                                    .build()
                                    .download()
                                    .map(result -> {
                                        // The look's modified time is saved only after a
                                        // successful download. checkNeedToUpdate and
                                        // checkNeedToUpdateWithGUIDs later compare against this
                                        // value.
                                        saveModifiedDate(metadata);
                                        return Optional.of(metadata);
                                    })
                                    .onErrorReturn(throwable -> {
                                        // A SkipCallbackException is rethrown, so the whole batch
                                        // ends in the subscriber's cancel branch rather than
                                        // becoming a per-look error.
                                        if (throwable instanceof SkipCallbackException) {
                                            Log.w(TAG, "downloadLooks canceled. guid=" + guid, throwable);
                                            throw SneakyThrow.propagate(throwable);
                                        }
                                        Log.d(TAG, "Download look failed. guid=" + guid, throwable);
                                        errors.put(guid, ErrorCodeUtils.toErrorCode(throwable));
                                        reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                                        return Optional.<LookMetadata>absent();
                                    })
                                    .toFuture())
                            .map(Future::get)
                            .subscribeOn(ApplyEffectUtility.SKU_SCHEDULER)
                            .observeOn(Schedulers.io());
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(metadata -> {
                    // Building the LookInfo is guarded as well. A failure here becomes an error
                    // entry and a progress tick, not a failure of the batch.
                    String guid = metadata.getGuid();
                    try {
                        Optional<YMKPrimitiveData.Pattern> localPattern = ApplyEffectUtility.getPattern(guid);
                        if (localPattern.isPresent()) {
                            looks.put(guid, localPattern.get());
                        }
                        downloadedLookInfos.put(guid, new LookInfo(looks, metadata, localPattern.orNull()));
                        reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                    } catch (Throwable t) {
                        Log.d(TAG, "Create LookInfo failed. guid=" + guid, t);
                        errors.put(guid, ErrorCodeUtils.toErrorCode(t));
                        reportLookProgress(downloadLooksCallback, progressCount, totalCount);
                    }
                    return metadata;
                })
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        metadataList -> {
                            // On success, onComplete receives the restored and downloaded looks
                            // together with the per-GUID errors.
                            Log.i(TAG, "downloadLooks success, lookInfos.size=" + downloadedLookInfos.size());
                            downloadLooksCallback.onComplete(downloadedLookInfos, errors);
                        },
                        throwable -> {
                            // onComplete is skipped only for cancellation. Any other failure still
                            // hands over whatever the two maps hold so far.
                            if (throwable instanceof SkipCallbackException) {
                                Log.w(TAG, "downloadLooks canceled.", throwable);
                            } else {
                                Log.d(TAG, "downloadLooks shouldn't failed!!!", throwable);
                                downloadLooksCallback.onComplete(downloadedLookInfos, errors);
                            }
                        }
                );

        // Tracked so that release() disposes the chain.
        disposables.add(disposable);

        // Lets the caller cancel. The same handle is given to every downloader in the batch.
        return cancelable;
    }

    /**
     * Delete the look info list in local DB.
     * @param lookGuids                 The list of look GUID to be deleted. You can get the guid through {@link LookInfo#getGuid()}.
     * @param deleteLooksCallback The callback class to reveice the result of this request.
     * @see LookInfo
     */
    public void deleteLooks(@NonNull final List<String> lookGuids,
                            @NonNull final DeleteLooksCallback deleteLooksCallback) {
        Checks.checkNotNull(lookGuids, "lookGuids can't be null");
        Checks.checkNotNull(deleteLooksCallback, "deleteLooksCallback can't be null");
        Log.i(TAG, "deleteLooks start, lookGuids.size=" + lookGuids.size());

        // Usage records and cached patterns are removed on io. doFinally calls onComplete once the
        // chain ends, whether by success or failure, so the callback carries no error detail.
        final Disposable disposable = Completable
                .fromRunnable(() -> {
                    // A failure on one GUID stops the loop, leaving the GUIDs after it untouched.
                    // Saved times in modifiedPrefs are not removed.
                    for (String guid : lookGuids) {
                        removeLook(guid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(deleteLooksCallback::onComplete)
                .subscribe(
                        () -> Log.i(TAG, "deleteLooks success"),
                        throwable -> Log.w(TAG, "deleteLooks failed", throwable)
                );
        // Tracked so that release() disposes the chain.
        disposables.add(disposable);
    }

    /**
     * Check the looks are whether the latest.
     * @param checkNeedToUpdateWithGUIDsCallback The callback class to receive the status of those looks for downloading or not.
     * @param lookGuids                          The list of look GUID to be checked. You can get the guid through {@link LookInfo#getGuid()}.
     */
    public void checkNeedToUpdateWithGUIDs(@NonNull final List<String> lookGuids,
                                           @NonNull final CheckNeedToUpdateWithGUIDsCallback checkNeedToUpdateWithGUIDsCallback) {
        Checks.checkNotNull(lookGuids, "lookGuids can't be null");
        Checks.checkNotNull(checkNeedToUpdateWithGUIDsCallback, "checkNeedToUpdateWithUIDsCallback can't be null");
        Log.i(TAG, "checkNeedToUpdateWithGUIDs start, lookGuids.size=" + lookGuids.size());

        final Map<String, MakeupItemStatus> statuses = new ConcurrentHashMap<>();
        // Only GUIDs returned by the metadata request get a status, so a GUID missing from the
        // response is also missing from the map.
        final Disposable disposable = fetchMetadata(lookGuids)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(Functions.identity())
                .map(metadata -> {
                    String guid = metadata.getGuid();
                    // The checks run in order: status 1 gives NOT_FOUND, status 2 gives
                    // NOT_SUPPORTED, no local pattern gives OUTDATED, and otherwise the times
                    // decide. For example, a server time of 500 against a saved 400 gives
                    // OUTDATED, while a saved 500 gives UPDATED.
                    if (metadata.getStatus() == 1) {
                        statuses.put(guid, MakeupItemStatus.NOT_FOUND);
                    } else if (metadata.getStatus() == 2) {
                        statuses.put(guid, MakeupItemStatus.NOT_SUPPORTED);
                    } else if (!ApplyEffectUtility.getPattern(guid).isPresent()) {
                        statuses.put(guid, MakeupItemStatus.OUTDATED);
                    } else if (metadata.getLastModified() > LookPrefs.modifiedPrefs.getLong(guid, 0L)) {
                        statuses.put(guid, MakeupItemStatus.OUTDATED);
                    } else {
                        statuses.put(guid, MakeupItemStatus.UPDATED);
                    }
                    return metadata;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        metadataList -> {
                            Log.i(TAG, "checkNeedToUpdateWithGUIDs success, needToUpdateMap.size" + statuses.size());
                            checkNeedToUpdateWithGUIDsCallback.onSuccess(statuses);
                        },
                        throwable -> {
                            Log.d(TAG, "checkNeedToUpdateWithGUIDs failed", throwable);
                            // This failure uses toErrorCode rather than the toReportedErrorCode
                            // used by syncServer and download.
                            checkNeedToUpdateWithGUIDsCallback.onFailure(ErrorCodeUtils.toErrorCode(throwable));
                        });
        disposables.add(disposable);
    }

    /**
     * Get the look info list of the specified look GUID list.
     * <br /><br />It's different from the {@link #getList(Type, GetListCallback)}, It will return all assigned look GUID list info.
     * @param lookGuids                          The query list of LOOK info. You can get the guid through {@link LookInfo#getGuid()}.
     * @param getLookInfosWithGUIDsCallback The callback class to receive the result of this request.
     */
    public void getLookInfosWithGUIDs(@NonNull final List<String> lookGuids,
                                      @NonNull final GetLookInfosWithGUIDsCallback getLookInfosWithGUIDsCallback) {
        Checks.checkNotNull(lookGuids, "lookGuids can't be null");
        Checks.checkNotNull(getLookInfosWithGUIDsCallback, "getLookInfosWithGUIDsCallback can't be null");
        Log.i(TAG, "getLookInfosWithGUIDs start, lookGuids.size=" + lookGuids.size());

        // concatMap keeps the input order. Each GUID is looked up only locally, and misses or
        // errors are dropped, so the result can be shorter than the input.
        final Disposable disposable = Observable
                .fromIterable(lookGuids)
                .subscribeOn(Schedulers.io())
                .concatMap(guid -> Observable.fromCallable(() -> loadLocalLook(guid))
                        .onErrorReturn(throwable -> {
                            Log.d(TAG, "getDownloadedLookInfo failed", throwable);
                            return Optional.absent();
                        }))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        lookInfos -> {
                            Log.i(TAG, "getLookInfosWithGUIDs success, result.size=" + lookInfos.size());
                            getLookInfosWithGUIDsCallback.onComplete(lookInfos);
                        },
                        throwable -> {
                            // Any failure still completes, with an empty list.
                            Log.d(TAG, "getLookInfosWithGUIDs shouldn't failed!!!", throwable);
                            getLookInfosWithGUIDsCallback.onComplete(Collections.emptyList());
                        }
                );

        disposables.add(disposable);
    }

    /**
     * Delete all look resource files and data in local DB.
     * @param clearCallback The callback class to receive the result of this request.
     */
    public void clearAll(@NonNull final ClearCallback clearCallback) {
        Checks.checkNotNull(clearCallback, "clearCallback can't be null");
        Log.i(TAG, "clearAll start");

        // The usage and preference clearing runs inside clearUsage. onCleared is called through
        // doFinally once the chain ends, after success or failure.
        final Disposable disposable = clearUsage()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(clearCallback::onCleared)
                .subscribe(
                        () -> Log.i(TAG, "clearAll ended."),
                        throwable -> Log.w(TAG, "clearAll failed.", throwable)
                );
        // Tracked so that release() disposes the chain.
        disposables.add(disposable);
    }

    /**
     * Puts the local LookInfo into the given map and returns true when one exists. Any exception
     * from the lookup is logged and treated as not found, so downloadLooks downloads that GUID
     * instead.
     */
    final boolean restoreLocalLook(Map<String, LookInfo> downloadedLookInfos, String lookGuid) {
        boolean found = false;
        try {
            final Optional<LookInfo> lookInfoOptional = loadLocalLook(lookGuid);
            if (lookInfoOptional.isPresent()) {
                downloadedLookInfos.put(lookGuid, lookInfoOptional.get());
                found = true;
            }
        } catch (Throwable t) {
            Log.d(TAG, "Query local look failed. guid=" + lookGuid, t);
        }
        return found;
    }

    /**
     * A look counts as local only when both a stored pattern and a metadata row exist. A pattern
     * alone still enters the looks cache, but the result is absent.
     */
    private Optional<LookInfo> loadLocalLook(String lookGuid) {
        Optional<YMKPrimitiveData.Pattern> localPattern = ApplyEffectUtility.getPattern(lookGuid);

        if (localPattern.isPresent()) {
            looks.put(lookGuid, localPattern.get());

            LookMetadata dbLook = LookMetadataDao.get(YmkDatabase.getReadableDatabase2(), lookGuid);

            if (dbLook != null) {
                return Optional.of(new LookInfo(looks, dbLook, localPattern.orNull()));
            }
        }

        return Optional.absent();
    }

    /**
     * incrementAndGet runs inside the posted task on the main thread, so progress receives 1, 2, 3
     * and so on in the order the tasks run.
     */
    static void reportLookProgress(@NonNull final DownloadLooksCallback downloadLooksCallback,
                                   @NonNull final AtomicInteger progressCount,
                                   final int totalCount) {
        AppContext.postToMainThread(() -> downloadLooksCallback.progress(progressCount.incrementAndGet(), totalCount));
    }

    /**
     * Drops the usage record and the cached pattern for one GUID. Its saved time in modifiedPrefs
     * stays in place.
     */
    final void removeLook(final String lookGuid) {
        IdUsageHelper.removeUsage(lookGuid);
        looks.remove(lookGuid);
    }

    /**
     * A failure to clear usage records is ignored, so both preference stores, the cached server
     * list and the looks map are still cleared. Afterwards the saved list time reads
     * Long.MIN_VALUE, and checkNeedToUpdate reports an update for any server time.
     */
    final Completable clearUsage() {
        return IdUsageHelper
                .clearUsage(IdUsageDao.Type.LOOK)
                .onErrorResumeNext(throwable -> Completable.complete())
                .andThen(Completable.fromRunnable(() -> {
                    clearStatusPrefs();
                    LookPrefs.modifiedPrefs.clear();
                    CacheProviders.JSONCacheProviders.INSTANCE.getLookListCacheProvider.deleteCache();
                    clearCache();
                }));
    }

    /**
     * Release the resource which are held by LookHandler (running tasks, loaded cache in memory, ...etc)
     */
    void release() {
        // Disposing stops every tracked chain without callbacks and runs the cancel hooks added by
        // cancelOnRelease; the looks cache is emptied afterwards.
        disposables.dispose();
        clearCache();
    }

    /**
     * Releases the handler MakeupLib holds now; nothing when it holds none.
     */
    static void releaseAll() {
        // Reads the static field directly; with no handler held, nothing happens.
        final LookHandler handler = MakeupLib.lookHandler;
        if (handler != null) {
            handler.release();
        }
    }

    /**
     * Ties a task to the current handler's disposables so that release() cancels it. With no
     * handler, the task is canceled right away, before any of its work starts.
     */
    static void cancelOnRelease(@NonNull Cancelable cancelable) {
        LookHandler lookHandler = MakeupLib.getLookHandler();
        if (lookHandler != null) {
            Log.i(TAG, "[cancelOnReleased] add to taskDisposables");
            lookHandler.disposables.add(Disposables.fromRunnable(cancelable::cancel));
        } else {
            Log.i(TAG, "[cancelOnReleased] cancel directly");
            cancelable.cancel();
        }
    }

    /**
     * Empties only the in-memory pattern cache; database rows and preferences are untouched.
     */
    final void clearCache() {
        looks.clear();
    }

    /**
     * Removes the saved list time and makeup version. A following sync or version check therefore
     * treats the list as never synced.
     */
    static void clearStatusPrefs() {
        LookPrefs.statusPrefs.clear();
    }

    @SuppressLint("ApplySharedPref")
    @WorkerThread
    static void saveModifiedDate(MakeupItemMetadata look) {
        // Requires an initialized library, then writes the look's time under its GUID. This is the
        // value compared by both update checks.
        MakeupLib.checkInitialized();
        LookPrefs.modifiedPrefs.edit().putLong(look.getGuid(), look.getLastModified()).commit();
    }

    @WorkerThread
    static long getModifiedDate(MakeupItemMetadata look) {
        // Returns Long.MIN_VALUE when no time was ever saved, so any real server time compares as
        // newer.
        MakeupLib.checkInitialized();
        return LookPrefs.modifiedPrefs.getLong(look.getGuid(), Long.MIN_VALUE);
    }

    /**
     * Holds two stores: statusPrefs for list-level state and modifiedPrefs for per-look times
     * keyed by the GUID itself. modifiedPrefs also serves the size and entry comparison in
     * checkNeedToUpdate.
     */
    private static final class LookPrefs {
        private static final SharedPreferencesWrapper statusPrefs = new SharedPreferencesWrapper(DatabaseSharedPreferences.getInstance("LookHandlerStatusPreferences"));
        static final SharedPreferencesWrapper modifiedPrefs = new SharedPreferencesWrapper(DatabaseSharedPreferences.getInstance("LookHandlerLookModifiedDatePreferences"));

        private static final String KEY_MAKEUP_VERSION = "KEY_MAKEUP_VERSION";
        private static final String LOOK_LIST_LAST_MODIFIED = "LOOK_LIST_LAST_MODIFIED";

        @SuppressLint("ApplySharedPref")
        static void saveListLastModified(long lastModified) {
            statusPrefs
                    .edit()
                    .putLong(LOOK_LIST_LAST_MODIFIED, lastModified)
                    .putFloat(KEY_MAKEUP_VERSION, TemplateUtils.MAKEUP_VERSION)
                    .commit(); // commit directly
        }

        /**
         * Returns Long.MIN_VALUE before any sync or after a clear, so isListModified is true for
         * any server time.
         */
        static long getListLastModified() {
            return statusPrefs.getLong(LOOK_LIST_LAST_MODIFIED, Long.MIN_VALUE);
        }

        /**
         * Returns 0.0f before any sync or after a clear.
         */
        static float getMakeupVersion() {
            return statusPrefs.getFloat(KEY_MAKEUP_VERSION, 0.0f);
        }
    }

    /**
     * Splits the GUIDs into groups of at most 30 and sends the requests one after another through
     * concatMap, flattening the replies in order. For example, 65 GUIDs become requests of 30, 30
     * and 5, and an empty list yields an empty result with no request.
     */
    static Single<List<LookMetadata>> fetchMetadata(final List<String> lookGuids) {
        return Single
                // query the metadata in batches of 30 GUIDs
                .fromCallable(() -> Lists.partition(lookGuids, 30))
                .flattenAsObservable(Functions.identity())
                .concatMap(guids -> new GetLookMetadataRequest(guids).query().toObservable())
                .flatMapIterable(Functions.identity())
                .toList();
    }

    /**
     * Queries only the list status, not the looks themselves.
     */
    static Single<LookListStatus> queryLookList() {
        return new GetLookListStatusRequest().query();
    }

    /**
     * True only when the server time is strictly newer than the saved one. For example, saved 1000
     * against server 1200 is true, and equal times are false.
     */
    private static boolean isListModified(LookListStatus lookListTask) {
        long lastModified = lookListTask.getLastModified();
        return (LookPrefs.getListLastModified() < lastModified);
    }

    /**
     * Returns the server looks in order. Along the way it removes each look whose saved time is
     * older than the server's, or was never saved, so stale local copies are dropped before
     * syncServer records new times.
     */
    final Single<List<LookListResponse.LookItem>> fetchServerLookList() {
        return new GetLookListRequest()
                .query()
                .flattenAsObservable(LookListResponse::getLooks)
                .map(look -> {
                    String guid = look.guid;
                    long lastModified = look.lastModified;
                    if (LookPrefs.modifiedPrefs.getLong(guid, Long.MIN_VALUE) < lastModified) {
                        removeLook(guid);
                    }
                    return look;
                })
                .toList();
    }

    /**
     * Selects which looks getList returns, tested against each look's edit and live flags.
     */
    @Keep
    @KeepPublicClassMembers
    public enum Type {
        /**
         * Edit Look + Live Look
         */
        ALL {
            @Override
            boolean matches(LookMetadata look) {
                // Matches a look with either flag set; a look with neither flag is not matched.
                return look.isEdit() || look.isLive();
            }
        },
        /**
         * Live Look
         */
        LIVE {
            @Override
            boolean matches(LookMetadata look) {
                return look.isLive();
            }
        },
        /**
         * Edit Look
         */
        EDIT {
            @Override
            boolean matches(LookMetadata look) {
                return look.isEdit();
            }
        };

        /**
         * Both flags or neither give ALL, and exactly one flag gives that type. For example, edit
         * true and live false gives EDIT.
         */
        static Type classify(LookMetadata look) {
            // either Edit or Live
            final boolean both = (look.isEdit() && look.isLive());
            final boolean none = (!look.isEdit() && !look.isLive());

            if (both || none) {
                return ALL;
            }

            return look.isEdit() ? EDIT : LIVE;
        }

        /**
         * Each constant supplies its own test, used by getList to filter metadata.
         */
        abstract boolean matches(LookMetadata look);
    }

    /**
     * The callback used to sync server.
     */
    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback {

        /**
         * Server has synced successfully.
         * Looks on the server will be synchronized to DB and can be acquired through {@link #getList(Type, GetListCallback)}
         */
        void onSuccess();

        /**
         * Called on the main thread for any failure except cancellation, with the code from
         * ErrorCodeUtils.
         */
        void onFailure(ErrorCode errorCode);

    }

    /**
     * The callback used to check sync due time
     */
    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateCallback {

        /**
         * Receives true when a sync should be run, as computed by checkNeedToUpdate.
         */
        void onSuccess(boolean needToUpdate);

        void onFailure(ErrorCode errorCode);

    }

    /**
     * The callback used to download the Look.
     */
    @Keep
    @KeepPublicClassMembers
    public interface DownloadCallback {
        /**
         * To report the downloading progress
         * @param progress the progress
         */
        void progress(double progress);

        /**
         * Called on the main thread after the look is downloaded and its pattern lookup has run.
         */
        void onSuccess();

        void onFailure(ErrorCode errorCode);
    }

    /**
     * The callback used to download the Looks. 
     */
    @Keep
    @KeepPublicClassMembers
    public interface DownloadLooksCallback {
        /**
         * To report the look progress
         * @param numCompleted  num completed
         * @param numTotal      num total
         */
        void progress(int numCompleted, int numTotal);

        /**
         * Receives the looks that are local or downloaded, keyed by GUID, plus an error code for
         * each GUID that failed. It is called on success and on every failure except cancellation.
         */
        void onComplete(Map<String, LookInfo> downloadedLookInfos,
                        Map<String, ErrorCode> errors);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DeleteLooksCallback {
        /**
         * Called once deletion ends, whether or not every GUID was removed.
         */
        void onComplete();
    }

    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateWithGUIDsCallback {
        /**
         * Maps each GUID the server returned to its status; GUIDs the server omitted are absent.
         */
        void onSuccess(Map<String, MakeupItemStatus> statusMap);

        void onFailure(ErrorCode errorCode);
    }

    /**
     * The callback used to get the look info list.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetListCallback {
        /**
         * Receives server-ordered looks first, then local-only ones, filtered by the requested
         * Type.
         */
        void onSuccess(List<LookInfo> lookInfos);

        void onFailure(ErrorCode errorCode);
    }

    /**
     * The callback used to get the look info by GUIDs.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetLookInfosWithGUIDsCallback {
        /**
         * Receives only the GUIDs found locally, in input order; it is never a failure.
         */
        void onComplete(List<LookInfo> lookInfos);
    }

    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    public interface ClearCallback {
        /**
         * Called once clearing ends, whether clearing succeeded or failed.
         */
        void onCleared();
    }
}
