/*
 * Turns SKU settings, looks and effect IDs into apply configurations for a live camera session,
 * reads the applied state back as effect IDs, product IDs and intensities, and handles picture
 * capture, video recording and face rectangles. Requests begin on the main thread, download on one
 * single-thread executor, build and apply on another, and answer their callbacks on the main
 * thread. Each request bumps a download or apply counter, and later stages compare their captured
 * number with the current one, so a superseded request ends in SkipCallbackException without a
 * callback. Subscriptions collect in one CompositeDisposable that dispose() clears before shutting
 * both executors.
 */
package com.renvivel.mcsdk;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.RenderFilter;
import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.clflurry.LookGuidTag;
import com.torletro.youcammakeup.clflurry.MCSDKTryoutEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.event.tracking.params.EventParams;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DataEditParam;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.skuset.util.SkuSets;
import com.torletro.youcammakeup.template.BeautyModeUtils;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.torletro.youcammakeup.video.VideoRecorder;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.mcsdk.internal.DisposableCancelable;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.renvivel.mcsdk.internal.FaceContours;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.rx.RxFutures;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraManager;
import com.pf.makeupcam.camera.CameraSession;
import com.pf.makeupcam.camera.EyeLashPayload;
import com.pf.makeupcam.camera.EyeShadowPayload;
import com.pf.makeupcam.camera.FaceContourPayload;
import com.pf.makeupcam.camera.HairDyePayload;
import com.pf.makeupcam.camera.LipLinerPayload;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.frame.buffer.Nv21Frames;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the live makeup camera: applies SKUs, looks and effect IDs, reports intensities,
 * takes pictures and records video.
 */
final class MakeupCamInternal {

    /**
     * Modes sent to the lip-liner branch of applyEffectIdsInternal, which reads colors from the
     * SKU item's palette and rejects pattern-major modes; the set holds LIP_LINER alone.
     */
    static final Set<BeautyMode> lipLinerModes = ImmutableSet.of(BeautyMode.LIP_LINER);
    /**
     * Shared by every instance; runs the look-configuration tasks built by submitLookTask one at a
     * time, in the order submitted. It is created in the static block below.
     */
    private static final ExecutorService workerExecutor;
    /**
     * A single thread, so downloads from overlapping requests run one after another in submission
     * order. downloadScheduler wraps it for Rx stages, and dispose() shuts it down.
     */
    private final ExecutorService downloadExecutor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.create("MakeupCamInternal#downloadTaskExecutor"));
    final Scheduler downloadScheduler = Schedulers.from(downloadExecutor);
    /**
     * Bumped by downloadAndApplySkus and downloadAndApplyLookInternal. checkDownloadTask compares
     * a request's captured value with the current one, so an older download stops at its next
     * check.
     */
    private final AtomicInteger downloadTaskSn = new AtomicInteger();
    /**
     * A single thread on which the apply-side steps of overlapping requests run one at a time;
     * applyScheduler wraps it and dispose() shuts it down.
     */
    private final ExecutorService applyExecutor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.create("MakeupCamInternal#applyTaskExecutor"));
    final Scheduler applyScheduler = Schedulers.from(applyExecutor);
    /**
     * Bumped by every apply request (SKUs, effect IDs, looks by guid) and by both download paths;
     * checkApplyTask uses it to drop stale applies just before the camera is asked to apply.
     */
    private final AtomicInteger applyTaskSn = new AtomicInteger();
    final CameraSession cameraController;
    private final VideoRecorder videoRecorder;
    /**
     * Holds the subscription of each asynchronous request and getter, so disposing it stops all of
     * them at once.
     */
    private final CompositeDisposable disposables;
    /**
     * Created only when setupFilter is called with enableYMKFilter true, so getFilterHelper
     * returns null otherwise.
     */
    private LiveFilter liveFilter;
    /**
     * Set by setEffectDuration. Most request methods copy durationMs and transitionMs into locals
     * or transformers when they start, so a later change does not alter builds already queued;
     * buildEffectForId instead reads the fields when it runs.
     */
    private int durationMs;
    private int transitionMs;
    /**
     * Handle of the latest download request. Each new download request cancels it before replacing
     * it, so only the newest download keeps its cancellable work running. It starts as the no-op
     * handle.
     */
    private Cancelable currentCancelable = DisposableCancelable.NOP;
    /**
     * Remembers the last applied look guid so that effect tryout events sent afterwards carry it.
     */
    final TryoutEventLogger tryoutLogger = new TryoutEventLogger();
    /**
     * Thrown by checkGpuFilterReady while the render filter has no output size; the picture
     * methods turn it into a failed future instead of throwing.
     */
    private static final class GpuFilterNotReadyException extends IllegalStateException {
        GpuFilterNotReadyException() {
            super("GPU filter not ready yet.");
        }
    }


    static {
        // Core and maximum size are both one and the queue is unbounded, so submitted look tasks
        // wait in line rather than being rejected. With allowCoreThreadTimeOut the single thread
        // ends after one idle minute and a new one starts for the next task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        workerExecutor = executor;
    }

    /**
     * Creates the recorder whose filter setupFilter later adds to the render chain; the camera
     * session is kept for filters, captures and applies.
     */
    MakeupCamInternal(CameraSession cameraController) {
        disposables = new CompositeDisposable();
        this.videoRecorder = new VideoRecorder();
        this.cameraController = cameraController;
    }

    /**
     * Replaces a null callback with the no-op one, so later stages call onSuccess or onFailure
     * without null checks.
     */
    @NonNull
    private static MakeupCam.Callback nonNullCallback(MakeupCam.Callback callback) {
        return callback == null ? MakeupCam.Callback.NOP : callback;
    }

    /**
     * Same substitution for download callbacks, used by the look download paths.
     */
    @NonNull
    private static MakeupCam.DownloadAndApplyCallback nonNullDownloadCallback(@Nullable MakeupCam.DownloadAndApplyCallback callback) {
        return callback == null ? MakeupCam.DownloadAndApplyCallback.NOP : callback;
    }

    /**
     * Wraps a plain callback so the deprecated applyLook can reuse the download-and-apply look
     * path.
     */
    @NonNull
    private static MakeupCam.DownloadAndApplyCallback toDownloadCallback(@NonNull MakeupCam.Callback callback) {
        return new DownloadAndApplyCallbackAdapter(callback);
    }

    /**
     * Builds the render chain in this order: the session's skin smoother, the video recorder's
     * filter, then, only if enableYMKFilter is true, the live makeup filter, and installs it on
     * cameraView. The recorder's filter sits in the chain whether or not recording is on.
     */
    void setupFilter(CameraView cameraView, boolean enableYMKFilter) {
        FilterGroup filter = new MakeupFilterGroup(this);
        filter.addFilter(cameraController.getLiveMakeupCtrl().getSkinSmoother());
        filter.addFilter(videoRecorder.getFilter());

        if (enableYMKFilter) {
            liveFilter = new LiveFilter(this);
            filter.addFilter(liveFilter.getFilter());
        }
        cameraView.setFilter(filter);
    }

    /**
     * Sends a captured frame to {@link LiveMakeupCtrl} for face detection and rendering.
     *
     * @param frame The captured frame data.
     */
    @WorkerThread
    public void processFrame(@NonNull CameraFrame frame) {
        // Frames must arrive on a worker thread; the check runs before any state is touched.
        MakeupLib.checkWorkerThread();

        // The recorder is told about every frame, recording or not, before its state is read for
        // the timestamp.
        videoRecorder.onFrameAvailable();

        final long timestampUs;
        // Frames get a microsecond timestamp only while the recorder is recording or preparing: a
        // System.nanoTime() of 7,000,000,000 gives 7,000,000. Otherwise the timestamp is -1.
        if (videoRecorder.isRecording() || videoRecorder.isPreparing()) {
            timestampUs = System.nanoTime() / 1000L;
        } else {
            timestampUs = -1L;
        }

        LiveMakeupCtrl.FrameData frameInfoInternal = new LiveMakeupCtrl.FrameData();
        frameInfoInternal.data = frame.data;
        frameInfoInternal.width = frame.width;
        frameInfoInternal.height = frame.height;
        frameInfoInternal.recordingTarget = videoRecorder.getRecordingTarget();
        frameInfoInternal.timestamp = timestampUs;
        frameInfoInternal.orientation = frame.orientation;
        // The caller's frame is bound to the filled FrameData before LiveMakeupCtrl processes it.
        frame.bind(frameInfoInternal);

        cameraController.getLiveMakeupCtrl().processFrame(frameInfoInternal);
    }

    void dispose() {
        // Subscriptions are disposed first so pending requests stop delivering results; then both
        // executors stop taking new tasks, which ends this instance's download and apply paths.
        disposables.dispose();
        downloadExecutor.shutdown();
        applyExecutor.shutdown();
    }

    /**
     * Cancels the previous download request, then downloads and applies the given SKUs and reports
     * once on the main thread. An empty list posts onSuccess and returns the no-op handle without
     * touching the counters. The returned handle is registered with SkuHandler so a release
     * cancels this request. When product mapping is on, SKUs that are not sets are first mapped on
     * an io thread, and a mapping error reports onFailure.
     */
    @MainThread
    Cancelable downloadAndApplySkus(@NonNull List<SKUSetting> skuSettings, @NonNull EffectConfig effectConfig, @NonNull CacheStrategy cacheStrategy, @Nullable final MakeupCam.Callback callback, @Nullable Consumer<Double> progressCallback) {
        MakeupLib.checkMainThread();

        Checks.checkNotNull(skuSettings, "skuSettings can't be null");
        Checks.checkNotNull(effectConfig, "effectConfig can't be null");
        Checks.checkNotNull(cacheStrategy, "cacheStrategy can't be null");

        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);

        if (skuSettings.isEmpty()) {
            // onSuccess is posted rather than called inline, so the caller returns before it runs.
            AppContext.runOnMainThread(nonNullCallback::onSuccess);
            return DisposableCancelable.NOP;
        }
        // The wrapped consumer is what the download stage receives as its non-null progress
        // callback.
        final Consumer<Double> actualProgressCallback = ApplyEffectUtility.wrapConsumer(progressCallback);
        Log.debug("MakeupCamInternal", "downloadAndApplySkus::skuSettings=" + Iterables.toString(skuSettings));

        // Both counters move before the old handle is cancelled, so any stage of the previous
        // request that runs after this point fails its check and stays silent. Example: counters
        // at 3 and 8 become 4 and 9, and the old request still holding 3 throws at its next
        // download check.
        final int downloadSN = downloadTaskSn.incrementAndGet();
        final int applySN = applyTaskSn.incrementAndGet();

        // The old handle is cancelled, and the new one is stored and tied to SkuHandler's release,
        // so one download request owns currentCancelable at a time.
        currentCancelable.cancel();
        DisposableCancelable cancelable = new DisposableCancelable();
        currentCancelable = cancelable;
        SkuHandler.cancelOnRelease((Cancelable) cancelable);

        if (ProductMappingUtility.isEnabled()) {
            Disposable disposable = Observable
                    .fromIterable(skuSettings)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(setting -> SkuSets.isSkuSet(setting.getSkuSetGuid())
                            ? Single.just(setting)
                            : ProductMappingUtility.mapSku(setting.getSkuGuid(), setting.getSkuItemGuid())
                                    .map(mapping -> new SKUSetting(mapping.getSkuGuid(), mapping.getSkuItemGuid(), setting.getSubItemGuid(), setting.getSubSubItemGuid())))
                    .toList()
                    .subscribe(mappedSettings -> {
                                Log.debug("MakeupCamInternal", "downloadAndApplySkus::skuSettings are mapped. skuSettings=" + Iterables.toString(skuSettings));
                                // Mapping succeeded; download and apply continue from the thread
                                // that finished the mapping, with the same serial numbers and
                                // handle.
                                downloadAndApplySkusInternal(downloadSN, applySN, mappedSettings, effectConfig, cacheStrategy, nonNullCallback, cancelable, actualProgressCallback);
                            }
                            , throwable -> {
                                Log.error("MakeupCamInternal", "downloadAndApplySkus::mapping SKUs failed. skuSettings=" + Iterables.toString(skuSettings), throwable);
                                AppContext.runOnMainThread(() -> nonNullCallback.onFailure(ErrorCodes.fromThrowable(throwable)));
                            });
            // Cancelling the handle also disposes the mapping subscription, so a cancel during
            // mapping stops it before any download starts.
            cancelable.addDisposables(Collections.singletonList(disposable));
        } else {
            downloadAndApplySkusInternal(downloadSN, applySN, skuSettings, effectConfig, cacheStrategy, nonNullCallback, cancelable, actualProgressCallback);
        }

        return cancelable;
    }

    /**
     * Downloads in two groups: SKU sets in one batch call, single SKUs one by one, both on the
     * download thread. Only after every download finishes does the apply thread run
     * applySkusInternal on the original settings; the downloaded values are only waited on.
     * Results come back on the main thread, and a SkipCallbackException is logged without calling
     * back. The subscription is kept in disposables while the handle is passed to the download
     * calls.
     */
    private void downloadAndApplySkusInternal(int downloadSN, int applySN, @NonNull List<SKUSetting> skuSettings, @NonNull EffectConfig effectConfig, @NonNull CacheStrategy cacheStrategy, @NonNull MakeupCam.Callback callback, @NonNull DisposableCancelable cancelable, @NonNull Consumer<Double> progressCallback) {
        Log.debug("MakeupCamInternal", "[downloadAndApplySkusInternal] Start download. skuSettings=" + Iterables.toString(skuSettings));

        Disposable disposable = Observable
                .fromIterable(skuSettings)
                .groupBy(setting -> SkuSets.isSkuSet(setting.getSkuSetGuid()))
                .<List<?>>flatMapSingle(group -> {
                    // Checked when each group opens and again inside each download step, so a
                    // newer request stops both new groups and individual downloads.
                    checkDownloadTask(downloadSN);
                    if (group.getKey()) {
                        // SKU sets are downloaded together.
                        return group
                                .map(SKUSetting::getSkuSetGuid)
                                .toList()
                                .observeOn(downloadScheduler)
                                .map(skuSetGuids -> {
                                    checkDownloadTask(downloadSN);
                                    // getUnchecked blocks the download thread until the batch
                                    // completes; a failure is rethrown unchecked and ends the
                                    // whole chain through the error handler. The cast lets both
                                    // branches emit List<?>.
                                    return (List<?>) FutureUtils.getUnchecked(ApplyEffectUtility.downloadSkuSets(skuSetGuids, cacheStrategy, cancelable,
                                            NetworkTaskManager.TaskPriority.NORMAL, false).toFuture());
                                });
                    }
                    return group
                            .observeOn(downloadScheduler)
                            .map(setting -> {
                                checkDownloadTask(downloadSN);
                                // Only single SKUs report progress; the set batch call gets no
                                // progress consumer. Each SKU blocks the one download thread in
                                // turn, so three SKUs download strictly one after another.
                                return (SkuMetadata) FutureUtils.getUnchecked(ApplyEffectUtility.downloadSku(setting.getSkuGuid(), cacheStrategy, cancelable,
                                        NetworkTaskManager.TaskPriority.NORMAL, progressCallback).toFuture());
                            })
                            .toList();
                })
                .toList()
                .observeOn(applyScheduler)
                .flatMap(downloaded -> applySkusInternal(applySN, skuSettings, effectConfig))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[downloadAndApplySkusInternal] Sku applied.");
                    callback.onSuccess();
                }, throwable -> {
                    // A SkipCallbackException means a newer request took over, so it is logged at
                    // verbose level and no callback is made; any other error is turned into an
                    // error code for onFailure.
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[downloadAndApplySkusInternal] task canceled. skuSettings=" + Iterables.toString(skuSettings), throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[downloadAndApplySkusInternal] onFailure. skuSettings=" + Iterables.toString(skuSettings), throwable);
                        callback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        this.disposables.add(disposable);
    }

    /**
     * Builds the AppliedEffect for one downloaded SKU. Duration and transition are read when the
     * transformer is created, not when metadata arrives. Eye shadow goes to buildSkuEffect with no
     * extra intensities and without the radius intensity; every other mode goes to
     * buildAppliedEffect with that intensity.
     */
    private SingleTransformer<SkuMetadata, AppliedEffect> buildSkuTransformer(@NonNull final SKUSetting skuSetting) {
        final int duration = durationMs;
        final int transition = transitionMs;
        return single -> single.map(metadata -> {
            // generateApplySkuInfo resolves the setting and its metadata into the mode, guids,
            // colors and intensity used below.
            ApplyEffectUtility.ApplyEffectInfo skuInfo = ApplyEffectUtility.generateApplySkuInfo(skuSetting.getSkuSetGuid(), skuSetting.getSkuGuid(),
                    skuSetting.getSkuItemGuid(), skuSetting.getSubItemGuid(), skuSetting.getSubSubItemGuid(), metadata);
            BeautyMode mode = skuInfo.getBeautyMode();
            String skuSetGuid = skuInfo.getSkuSetGuid();
            String skuGuid = skuInfo.getSkuGuid();
            String paletteGuid = skuInfo.getPaletteGuid();
            String patternGuid = skuInfo.getPatternGuid();
            String skuItemGuid = skuInfo.getSkuItemGuid();
            String subPaletteGuid = skuInfo.getSubItemGuid();
            List<YMKPrimitiveData.Color> colors = skuInfo.getColors();
            MakeupEffect effect = MakeupEffect.of(mode, ItemSubType.of(mode, metadata.getSubType()));
            int intensity = skuInfo.getRadiusIntensity();
            if (mode == BeautyMode.EYE_SHADOW) {
                return buildSkuEffect(effect, skuSetGuid, skuGuid, skuItemGuid, paletteGuid, subPaletteGuid, patternGuid, colors, null);
            }
            // Arguments follow buildAppliedEffect's positions: skuSetGuid, skuGuid, paletteGuid,
            // patternGuid, skuItemGuid, subPaletteGuid; that method's comment lists which builder
            // field each one fills.
            return buildAppliedEffect(duration, transition, effect, skuSetGuid, skuGuid, paletteGuid, patternGuid, skuItemGuid, subPaletteGuid, colors, intensity);
        });
    }

    /**
     * Builds one single-mode AppliedEffect. By the builder calls below, skuIdType fills the SKU
     * set guid, paletteGuid the SKU guid, skuItemGuid the palette guid, subItemGuid the pattern
     * guid, itemId the SKU item guid and subItemId the sub-palette guid. The effect parameters are
     * turned into a payload, then into an apply configuration whose state is recorded in
     * PanelDataCenter. An invalid configuration throws IllegalStateException, which the calling
     * chain reports as a failure.
     */
    @NonNull
    final AppliedEffect buildAppliedEffect(int durationMs, int transitionMs,
                                           MakeupEffect effect, String skuIdType,
                                           @NonNull String paletteGuid,
                                           String skuItemGuid,
                                           String subItemGuid, String itemId, String subItemId,
                                           List<YMKPrimitiveData.Color> hsvParams, int intensity) {
        final BeautyMode beautyMode = effect.beautyMode;

        ApplyEffectCtrl.EffectParams.Builder configBuilder = new ApplyEffectCtrl.EffectParams.Builder()
                .setBeautyMode(beautyMode)
                .setSkuSetGuid(skuIdType)
                .setSkuGuid(paletteGuid)
                .setSkuItemGuid(itemId)
                .setPaletteGuid(skuItemGuid)
                .setPatternGuid(subItemGuid)
                .setSubPatternGuid("")
                .setDuration(durationMs)
                .setTransition(transitionMs);

        // Only these four modes get mode-specific parameters; other modes keep the common fields
        // set above. Face contour is filled with no explicit intensities and without overwriting
        // unspecified ones.
        if (beautyMode == BeautyMode.EYE_BROW) {
            ApplyEffectUtility.fillMaskParameters(configBuilder, subItemGuid, skuItemGuid);
        } else if (beautyMode == BeautyMode.FACE_CONTOUR) {
            ApplyEffectUtility.fillFaceContourParameters(configBuilder, skuIdType, paletteGuid, subItemGuid, skuItemGuid, subItemId, hsvParams, effect.itemSubType, false, Collections.<Integer>emptyList());
        } else if (beautyMode == BeautyMode.LIP_LINER) {
            ApplyEffectUtility.fillLipLinerParameters(configBuilder, subItemGuid, skuItemGuid, subItemId, hsvParams);
        } else if (beautyMode == BeautyMode.HAIR_DYE) {
            ApplyEffectUtility.fillHairDyeParameters(configBuilder, skuIdType, skuItemGuid, hsvParams);
        }

        ApplyEffectCtrl.EffectParams config = configBuilder.build();
        // The payload is derived from the finished parameters, so the mode-specific fills must
        // happen first.
        Object payload = PanelDataCenter.getPayload(config);
        ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder;
        // A face-contour payload carries everything itself, so its configuration holds only the
        // SKU set guid and payload, and that payload is stored as applied. Any other mode, or a
        // face contour without such a payload, gets the full field set and stores a panel state
        // built with 0.
        if (beautyMode == BeautyMode.FACE_CONTOUR && payload instanceof FaceContourPayload) {
            applyConfigBuilder = cameraController.getApplyEffectCtrl()
                    .newConfiguration(beautyMode)
                    .setSkuSetGuid(skuIdType)
                    .setPayload(payload);
            PanelDataCenter.setApplied(BeautyMode.FACE_CONTOUR, (FaceContourPayload) payload);
        } else {
            applyConfigBuilder = cameraController.getApplyEffectCtrl()
                    .newConfiguration(beautyMode)
                    .setPatternGuid(subItemGuid)
                    .setPaletteGuid(skuItemGuid)
                    .setColors(hsvParams)
                    .setPayload(payload)
                    .setIntensity(intensity)
                    .setSkuSetGuid(skuIdType)
                    .setSkuGuid(paletteGuid)
                    .setSkuItemGuid(itemId);

            PanelDataCenter.setApplied(beautyMode, applyConfigBuilder.buildPanelState(0));
        }

        ApplyEffectCtrl.Configuration applyConfig = applyConfigBuilder.build();
        // Checked after building so an incomplete configuration does not reach the camera.
        if (!applyConfig.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }

        AppliedEffect appliedEffect = new AppliedEffect(beautyMode, applyConfig);
        // The entry records the SKU guid (the paletteGuid argument), which toApplyResult later
        // uses for the usage timestamp and tryout report.
        appliedEffect.addEffect(new AppliedEffect.AppliedEffectEntry(effect, paletteGuid));
        return appliedEffect;
    }

    /**
     * Rebuilds a single-mode effect from an ID with radius intensity 0: the SKU item guid serves
     * as both palette and SKU item guid, and the sub item guid as both pattern and sub-palette
     * guid. durationMs and transitionMs are read when this runs.
     */
    private AppliedEffect buildEffectForId(@NonNull MakeupEffectID effectID) {
        return buildAppliedEffect(
                durationMs, transitionMs,
                effectID.getType(), effectID.getSkuSetGuid(),
                effectID.getSkuGuid(),
                effectID.getSkuItemGuid(),
                effectID.getSubItemGuid(), effectID.getSkuItemGuid(),
                effectID.getSubItemGuid(), effectID.colors, 0
        );
    }

    /**
     * Builds a palette-color effect from an ID. Under eye shadow V1 the sub-sub item guid is read
     * as the sub-palette and the sub item guid as the pattern; otherwise the reverse. Colors are
     * looked up through getSubPaletteColors with the ID's intensities, and the same intensities
     * are passed on to buildSkuEffect.
     */
    @NonNull
    final AppliedEffect buildEffectFromId(MakeupEffectID input) {
        final String itemId = input.getSkuItemGuid();
        final String subItemId = MakeupLib.isEyeShadowV1() ? input.subSubItemGuid : input.getSubItemGuid();
        final String subSubItemId = MakeupLib.isEyeShadowV1() ? input.getSubItemGuid() : input.subSubItemGuid;
        final List<YMKPrimitiveData.Color> hsv = ApplyEffectUtility.getSubPaletteColors(subSubItemId, itemId, subItemId, input.intensities, 0);
        return buildSkuEffect(input.getType(), input.getSkuSetGuid(),
                input.getSkuGuid(),
                input.getSkuItemGuid(), itemId, subItemId, subSubItemId, hsv, input.getIntensities());
    }

    /**
     * Builds an effect from a palette and the color indexes encoded by its sub-palette guid. Each
     * chosen color is copied before extra intensities are applied, so sourceHsvData itself is left
     * unchanged. Every color entry keeps the full source list plus its source index and position.
     * An empty index list or empty source colors throws IllegalArgumentException.
     */
    @NonNull
    final AppliedEffect buildSkuEffect(
            MakeupEffect effect, String skuIdType, String skuGuid, String skuItemGuid,
            String paletteGuid, String subPaletteGuid, String patternGuid,
            List<YMKPrimitiveData.Color> sourceHsvData,
            @Nullable List<Integer> extraIntensities
    ) {
        final BeautyMode beautyMode = effect.beautyMode;
        List<Integer> indices = ApplyEffectUtility.extractPaletteColorIndexes(paletteGuid, subPaletteGuid);
        if (indices.isEmpty() || sourceHsvData.isEmpty()) {
            throw new IllegalArgumentException("Invalid sub-palette GUID. paletteGuid=" + paletteGuid + ", subPaletteGuid=" + subPaletteGuid);
        }

        List<YMKPrimitiveData.Color> hsvData = new ArrayList<>();
        List<EyeShadowPayload.ColorEntry> colors = new ArrayList<>();
        // A single index of -1 selects every color of the palette.
        if (indices.size() == 1 && indices.get(0) == -1) {
            // Each color entry gets the same value for source index and position, 0 through size -
            // 1.
            for (int i = 0; i < sourceHsvData.size(); i++) {
                hsvData.add(new YMKPrimitiveData.Color(sourceHsvData.get(i)));
                colors.add(new EyeShadowPayload.ColorEntry(patternGuid, paletteGuid, subPaletteGuid, i, i, sourceHsvData));
            }
        } else {
            // Indexes outside the source list fall back to the entry's own position, or to 0 when
            // that is also out of range. Example: three source colors and indexes [1, 7] give
            // positions 1 and 1, since 7 is replaced by i = 1; one source color and index [5]
            // gives 0.
            for (int i = 0; i < indices.size(); i++) {
                int safeIndex = indices.get(i);
                if (safeIndex < 0 || safeIndex >= sourceHsvData.size()) {
                    safeIndex = (i < sourceHsvData.size()) ? i : 0;
                }
                hsvData.add(new YMKPrimitiveData.Color(sourceHsvData.get(safeIndex)));
                colors.add(new EyeShadowPayload.ColorEntry(patternGuid, paletteGuid, subPaletteGuid, safeIndex, i, sourceHsvData));
            }
        }

        if (extraIntensities != null) {
            // Extra intensities are written onto the copies from index 0; null leaves the copied
            // intensities as they came.
            TemplateConsts.Intensities.apply(hsvData, extraIntensities, 0);
        }

        ApplyEffectCtrl.EffectParams.Builder configBuilder = new ApplyEffectCtrl.EffectParams.Builder()
                .setBeautyMode(beautyMode)
                .setSkuSetGuid(skuIdType)
                .setSkuGuid(skuGuid)
                .setSkuItemGuid(skuItemGuid)
                .setPaletteGuid(paletteGuid)
                .setPatternGuid(patternGuid)
                .setBeautyMode(beautyMode)
                .setColorEntries(colors);

        ApplyEffectCtrl.EffectParams config = configBuilder.build();
        // As in buildAppliedEffect the payload comes from the parameters, here including the color
        // entries; the configuration carries the copied colors and no radius intensity.
        Object payload = PanelDataCenter.getPayload(config);

        final ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder = cameraController.getApplyEffectCtrl()
                .newConfiguration(beautyMode)
                .setPatternGuid(patternGuid)
                .setPaletteGuid(paletteGuid)
                .setColors(hsvData)
                .setPayload(payload)
                .setSkuSetGuid(skuIdType)
                .setSkuGuid(skuGuid)
                .setSkuItemGuid(skuItemGuid);
        PanelDataCenter.setApplied(beautyMode, applyConfigBuilder.buildPanelState(0));

        ApplyEffectCtrl.Configuration applyConfig = applyConfigBuilder.build();
        if (!applyConfig.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }

        AppliedEffect appliedEffect = new AppliedEffect(beautyMode, applyConfig);
        // The entry records skuGuid for usage tracking and tryout reporting.
        appliedEffect.addEffect(new AppliedEffect.AppliedEffectEntry(effect, skuGuid));
        return appliedEffect;
    }

    /**
     * Used for the hair-dye group of applySkusInternal. If any pair belongs to a SKU set, only the
     * first such pair is built and the others are ignored. Otherwise no pairs give an empty
     * stream, one pair goes through buildSkuTransformer, and two or more are merged into one
     * multi-color hair-dye effect that uses effectConfig for blending.
     */
    private ObservableSource<AppliedEffect> buildSkuObservable(List<Pair<SKUSetting, SkuMetadata>> skuList, EffectConfig effectConfig) {
        Optional<Pair<SKUSetting, SkuMetadata>> lipStickSku = Iterables.tryFind(skuList,
                pair -> SkuSets.isSkuSet(Checks.requireNonNull(pair).first.getSkuSetGuid()));

        if (lipStickSku.isPresent()) {
            Pair<SKUSetting, SkuMetadata> pair = lipStickSku.get();
            SKUSetting skuSetting = pair.first;
            return Single
                    .just(pair.second)
                    .compose(buildSkuTransformer(skuSetting))
                    .toObservable();
        } else {
            int size = skuList.size();

            if (size <= 0) {
                return Observable.empty();
            } else if (size == 1) {
                Pair<SKUSetting, SkuMetadata> skuMetadata = skuList.get(0);
                SKUSetting skuSetting = skuMetadata.first;
                return Single
                        .just(skuMetadata.second)
                        .compose(buildSkuTransformer(skuSetting))
                        .toObservable();
            } else {
                // Each pair becomes an effect ID carrying effectConfig, since buildHairDyeEffect
                // reads its blend settings from the first ID.
                List<MakeupEffectID> effectIDS = FluentIterable.from(skuList)
                        .transform(pair -> toHairDyeEffectID(Checks.requireNonNull(pair).first, pair.second, effectConfig))
                        .toList();

                return Observable.just(buildHairDyeEffect(effectIDS));
            }
        }
    }

    /**
     * Counterpart of buildSkuObservable for a hair-dye group of effect IDs: the first ID from a
     * SKU set wins; otherwise zero, one or several IDs give no effect, a single-mode effect, or
     * one merged hair-dye effect.
     */
    @NonNull
    private Observable<AppliedEffect> buildEffectObservable(List<MakeupEffectID> effectIds) {
        Optional<MakeupEffectID> lipStickEffectId = Iterables.tryFind(effectIds,
                effectId -> SkuSets.isSkuSet(Checks.requireNonNull(effectId).getSkuSetGuid()));

        if (lipStickEffectId.isPresent()) {
            return Observable.just(buildEffectForId(lipStickEffectId.get()));
        } else {
            int size = effectIds.size();

            if (size <= 0) {
                return Observable.empty();
            } else if (size == 1) {
                return Observable.just(buildEffectForId(effectIds.get(0)));
            } else {
                return Observable.just(buildHairDyeEffect(effectIds));
            }
        }
    }

    @NonNull
    private AppliedEffect buildHairDyeEffect(List<MakeupEffectID> effectIDS) {
        // we will always retrieve same hair dye blend setting of first sku item
        MakeupEffectID firstEffectIDWithHairDyeConfig = effectIDS.get(0);
        // Blend strength is stored as a percentage and divided by 100, so 60 becomes 0.6. The
        // coverage ratio is passed through unchanged.
        HairDyeEffectConfig hairDyeEffectConfig = firstEffectIDWithHairDyeConfig.effectConfig.getHairDye();

        // Each ID contributes its SKU item guid as palette and its first color, so an ID without
        // colors makes get(0) throw. Lists.transform gives views that are read when createEntries
        // runs.
        final List<String> paletteIds = Lists.transform(effectIDS, effectId -> Checks.requireNonNull(effectId).getSkuItemGuid());
        final List<YMKPrimitiveData.Color> subPaletteIds = Lists.transform(effectIDS, effectId -> Checks.requireNonNull(effectId).colors.get(0));
        List<HairDyePayload.Entry> payload = HairDyePayload.createEntries(paletteIds, subPaletteIds);
        // Entries are matched to IDs by position, so createEntries must return at least one entry
        // per ID; each entry then gets its ID's SKU and SKU item guids.
        for (int i = 0; i < effectIDS.size(); i++) {
            HairDyePayload.Entry hairDyeEntry = payload.get(i);
            MakeupEffectID effectID = effectIDS.get(i);
            hairDyeEntry.setSkuGuid(effectID.getSkuGuid());
            hairDyeEntry.setSkuItemGuid(effectID.getSkuItemGuid());
        }

        HairDyePayload hairDyePayload = new HairDyePayload.Builder()
                .setEntries(payload)
                .setBlendStrength(hairDyeEffectConfig.getBlendStrength() / 100F)
                .setCoverageRatio(hairDyeEffectConfig.getCoverageRatio())
                .build();

        // The configuration's guid fields are empty strings because the per-color guids travel in
        // the payload entries; the colors list holds one color per ID.
        ApplyEffectCtrl.Configuration applyConfig = cameraController.getApplyEffectCtrl()
                .newConfiguration(BeautyMode.HAIR_DYE)
                .setSkuSetGuid("")
                .setSkuGuid("")
                .setSkuItemGuid("")
                .setPaletteGuid("")
                .setPatternGuid("")
                .setColors(subPaletteIds)
                .setPayload(hairDyePayload)
                .build();

        if (!applyConfig.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }

        AppliedEffect appliedEffect = new AppliedEffect(BeautyMode.HAIR_DYE, applyConfig);
        // One entry per ID, all typed as hair dye with no sub type, so every SKU in the mix is
        // recorded for usage and reporting.
        for (MakeupEffectID effectID : effectIDS) {
            appliedEffect.addEffect(new AppliedEffect.AppliedEffectEntry(
                    MakeupEffect.of(BeautyMode.HAIR_DYE, ItemSubType.NONE), effectID.getSkuGuid()
            ));
        }
        return appliedEffect;
    }

    /**
     * Drops the effect if a newer apply started; otherwise asks the camera to apply its
     * configuration and, when that future completes, passes the same AppliedEffect on so its
     * entries reach toApplyResult.
     */
    private SingleTransformer<AppliedEffect, AppliedEffect> applyEffectTransformer(final int applySN) {
        return single -> single.flatMap(appliedEffect -> {
            checkApplyTask(applySN);
            return RxFutures.toSingle(cameraController.apply(appliedEffect.applyConfig), CallingThread.ANY)
                    .map(applied -> appliedEffect);
        });
    }

    /**
     * Runs after a successful apply. For each entry it writes the current time as the usage of its
     * SKU guid, then groups entries by mode and sends one tryout event per mode, built from the
     * first entry of that mode. The inner stream has no scheduler, so it finishes on the current
     * thread before the configuration is returned.
     */
    final SingleTransformer<AppliedEffect, ApplyEffectCtrl.Configuration> toApplyResult() {
        return single -> single.map(appliedEffect -> {
            Observable.fromIterable(appliedEffect.effects)
                    .doOnNext(entry -> IdUsageDao.updateUsage(YmkDatabase.getWritableDatabase2(), entry.skuGuid, System.currentTimeMillis()))
                    .groupBy(entry -> entry.effect.beautyMode)
                    .flatMapSingle(group -> group.toList().doOnSuccess(entries -> tryoutLogger.reportEffect(entries.get(0))))
                    .subscribe();
            return appliedEffect.applyConfig;
        });
    }

    /**
     * Applies SKUs already on the device without downloading: only the apply counter moves, no
     * cancel handle is created and no download request is cancelled. An empty list posts
     * onSuccess. With product mapping on, non-set SKUs are mapped on an io thread inside the same
     * chain, so mapping errors also reach onFailure.
     */
    void applySkus(@NonNull List<SKUSetting> skuSettings, @NonNull EffectConfig effectConfig, @Nullable MakeupCam.Callback callback) {
        MakeupLib.checkMainThread();

        Checks.checkNotNull(skuSettings, "skuSettings can't be null");
        Checks.checkNotNull(effectConfig, "effectConfig can't be null");
        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);

        if (skuSettings.isEmpty()) {
            AppContext.runOnMainThread(nonNullCallback::onSuccess);
            return;
        }
        final int applySN = applyTaskSn.incrementAndGet();

        Single<ApplyEffectCtrl.Configuration> single;
        if (ProductMappingUtility.isEnabled()) {
            single = Observable
                    .fromIterable(skuSettings)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(setting -> SkuSets.isSkuSet(setting.getSkuSetGuid())
                            ? Single.just(setting)
                            : ProductMappingUtility.mapSku(setting.getSkuGuid(), setting.getSkuItemGuid())
                                    .map(mapping -> new SKUSetting(mapping.getSkuGuid(), mapping.getSkuItemGuid(), setting.getSubItemGuid(), setting.getSubSubItemGuid())))
                    .toList()
                    .flatMap(mappedSettings -> applySkusInternal(applySN, mappedSettings, effectConfig));
        } else {
            single = applySkusInternal(applySN, skuSettings, effectConfig);
        }
        Disposable disposable = single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[applySkus] succeed.");
                    nonNullCallback.onSuccess();
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[applySkus] task canceled.", throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[applySkus] failed.", throwable);
                        nonNullCallback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Looks up each SKU's metadata on an io thread and groups the pairs by the beauty mode of the
     * SKU type. Face-contour SKUs merge into one payload, only the first eye-shadow pair to reach
     * its group is used, hair-dye pairs go to buildSkuObservable, and each other SKU becomes its
     * own effect. All effects then pass through applyGroupsTransformer without clearing unlisted
     * features.
     */
    private Single<ApplyEffectCtrl.Configuration> applySkusInternal(int applySN, @NonNull List<SKUSetting> skuSettings, @NonNull EffectConfig effectConfig) {
        return Observable
                .fromIterable(skuSettings)
                .subscribeOn(Schedulers.io())
                .flatMapSingle(setting -> ApplyEffectUtility.getSkuSetMetadata(setting).map(metadata -> new Pair<>(setting, metadata)))
                .groupBy(pair -> BeautyModeUtils.fromSkuType(pair.second.getType()))
                .flatMap(group -> {
                    if (group.getKey() == BeautyMode.FACE_CONTOUR) {
                        return group
                                .map(pair -> toEffectID(pair.first, pair.second))
                                .toList()
                                .map(effectIds -> buildGroupEffect(group.getKey(), effectIds, false))
                                .toObservable();
                    }
                    if (group.getKey() == BeautyMode.EYE_SHADOW) {
                        return group
                                .toList()
                                .flattenAsObservable(Functions.identity())
                                .take(1L)
                                .map(pair -> toEffectID(pair.first, pair.second))
                                .map(this::buildEffectFromId);
                    }
                    if (group.getKey() == BeautyMode.HAIR_DYE) {
                        return group
                                .toList()
                                .flatMapObservable(pairs -> buildSkuObservable(pairs, effectConfig));
                    }
                    return group.flatMapSingle(pair -> Single.just(pair.second).compose(buildSkuTransformer(pair.first)));
                })
                .toList()
                .compose(applyGroupsTransformer(applySN, false));
    }

    /**
     * Converts a SKU and its metadata into an effect ID. Colors are narrowed to the sub-palette's
     * indexes, and each kept color's intensity becomes one entry of the intensity list. The sub
     * item and sub-sub item guids hold the sub-palette and pattern, swapped for eye shadow under
     * V1 to match buildEffectFromId.
     */
    private static MakeupEffectID toEffectID(SKUSetting skuSetting, SkuMetadata metadata) {
        ApplyEffectUtility.ApplyEffectInfo skuInfo = ApplyEffectUtility.generateApplySkuInfo(skuSetting.getSkuSetGuid(), skuSetting.getSkuGuid(),
                skuSetting.getSkuItemGuid(), skuSetting.getSubItemGuid(), skuSetting.getSubSubItemGuid(), metadata);
        BeautyMode mode = skuInfo.getBeautyMode();
        MakeupEffect effect = MakeupEffect.of(mode, ItemSubType.of(mode, metadata.getSubType()));
        String skuSetGuid = skuInfo.getSkuSetGuid();
        String skuGuid = skuInfo.getSkuGuid();
        String paletteGuid = skuInfo.getPaletteGuid();
        String subPaletteGuid = skuInfo.getSubItemGuid();
        String patternGuid = skuInfo.getPatternGuid();
        List<YMKPrimitiveData.Color> colors = selectColors(paletteGuid, subPaletteGuid, skuInfo.getColors());
        ImmutableList<Integer> intensities = FluentIterable.from(colors)
                .transform(color -> Checks.requireNonNull(color).getIntensity())
                .toList();
        if (MakeupLib.isEyeShadowV1() && mode == BeautyMode.EYE_SHADOW) {
            return MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setSkuGuid(skuGuid).setSkuItemGuid(paletteGuid)
                    .setSubItemGuid(patternGuid).setSubSubItemGuid(subPaletteGuid).setIntensities(intensities).setColors(colors).build();
        }
        return MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setSkuGuid(skuGuid).setSkuItemGuid(paletteGuid)
                .setSubItemGuid(subPaletteGuid).setSubSubItemGuid(patternGuid).setIntensities(intensities).setColors(colors).build();
    }

    /**
     * Picks colors by the indexes encoded in the sub-palette guid. Example: indexes [0, 2] on
     * colors [a, b, c] give [a, c]. There is no index fallback here, so an index outside colors
     * throws from List.get. Empty indexes or colors throw IllegalArgumentException.
     */
    private static List<YMKPrimitiveData.Color> selectColors(String paletteGuid, String subPaletteGuid, List<YMKPrimitiveData.Color> colors) {
        List<Integer> indices = ApplyEffectUtility.extractPaletteColorIndexes(paletteGuid, subPaletteGuid);
        if (indices.isEmpty() || colors.isEmpty()) {
            throw new IllegalArgumentException("Invalid sub-palette GUID. paletteGuid=" + paletteGuid + ", subPaletteGuid=" + subPaletteGuid);
        }
        // A single index of -1 selects every color of the palette.
        if (indices.size() == 1 && indices.get(0).intValue() == -1) {
            return ImmutableList.copyOf(colors);
        }
        // toList copies the transformed values into an immutable list.
        return FluentIterable.from(indices).transform(colors::get).toList();
    }

    /**
     * Like toEffectID but for hair dye: colors are not narrowed, the pattern guid goes into the
     * sub item guid, no sub-sub item is set, and effectConfig is attached for buildHairDyeEffect.
     * The intensity list is a view computed from colors on read.
     */
    private static MakeupEffectID toHairDyeEffectID(SKUSetting skuSetting, SkuMetadata metadata, EffectConfig effectConfig) {
        ApplyEffectUtility.ApplyEffectInfo skuInfo = ApplyEffectUtility.generateApplySkuInfo(skuSetting.getSkuSetGuid(), skuSetting.getSkuGuid(),
                skuSetting.getSkuItemGuid(), skuSetting.getSubItemGuid(), skuSetting.getSubSubItemGuid(), metadata);
        BeautyMode mode = skuInfo.getBeautyMode();
        MakeupEffect effect = MakeupEffect.of(mode, ItemSubType.of(mode, metadata.getSubType()));
        String skuSetGuid = skuInfo.getSkuSetGuid();
        String skuGuid = skuInfo.getSkuGuid();
        String paletteGuid = skuInfo.getPaletteGuid();
        String patternGuid = skuInfo.getPatternGuid();
        List<YMKPrimitiveData.Color> colors = skuInfo.getColors();
        List<Integer> intensities = Lists.transform(colors, color -> Checks.requireNonNull(color).getIntensity());
        return MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setSkuGuid(skuGuid).setSkuItemGuid(paletteGuid)
                .setSubItemGuid(patternGuid).setIntensities(intensities).setColors(colors).setEffectConfig(effectConfig).build();
    }

    /**
     * Merges per-mode effects into one composite. Only the first effect of each supported mode
     * contributes its configuration, because EnumSet.remove returns true once per mode, yet
     * entries from all effects are kept. Example: two effects of the same mode apply the first
     * configuration but record both SKU guids. Effects whose mode is not supported add no
     * configuration. The composite is applied on the apply thread, then usage and tryouts are
     * recorded on an io thread.
     */
    private SingleTransformer<List<AppliedEffect>, ApplyEffectCtrl.Configuration> applyGroupsTransformer(final int applySN, final boolean resetUnspecifiedFeatures) {
        return single -> single
                .map(appliedEffects -> {
                    List<ApplyEffectCtrl.Configuration> applyConfigs = new ArrayList<>();
                    Collection<AppliedEffect.AppliedEffectEntry> entries = new ArrayList<>();
                    Set<BeautyMode> missingFeatures = EnumSet.copyOf(ApplyEffectCtrl.SUPPORTED_MODES);
                    for (AppliedEffect appliedEffect : appliedEffects) {
                        entries.addAll(appliedEffect.effects);
                        if (missingFeatures.remove(appliedEffect.beautyMode)) {
                            applyConfigs.add(appliedEffect.applyConfig);
                        }
                    }

                    // Features that were not given are cleared.
                    if (resetUnspecifiedFeatures) {
                        // Every supported mode left after the loop gets a clear configuration,
                        // appended after the given ones.
                        applyConfigs.addAll(Collections2.transform(missingFeatures,
                                mode -> cameraController.getApplyEffectCtrl().clearConfiguration(Checks.requireNonNull(mode))));
                    }

                    ApplyEffectCtrl.CompositeConfiguration applyConfig = new ApplyEffectCtrl.CompositeConfiguration(applyConfigs);
                    // UNDEFINED marks the merged effect as spanning several modes.
                    AppliedEffect applied = new AppliedEffect(BeautyMode.UNDEFINED, applyConfig);
                    applied.addEffects(entries);
                    return applied;
                })
                .observeOn(applyScheduler)
                .compose(applyEffectTransformer(applySN))
                .observeOn(Schedulers.io())
                .compose(toApplyResult());
    }

    /**
     * Applies the makeup features of the given effect ids.
     *
     * @param effectIDs The effect ids.
     * @param resetUnspecifiedFeatures Whether features without an effect id are cleared.
     * @param callback  The callback that handles the response.
     */
    @MainThread
    void applyEffectIds(@NonNull List<MakeupEffectID> effectIDs, boolean resetUnspecifiedFeatures, @Nullable MakeupCam.Callback callback) {
        MakeupLib.checkMainThread();

        Checks.checkNotNull(effectIDs, "effectIDs can't be null");
        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);

        final int applySN = applyTaskSn.incrementAndGet();
        final int duration = durationMs;
        final int transition = transitionMs;

        Single<ApplyEffectCtrl.Configuration> single;
        if (ProductMappingUtility.isEnabled()) {
            single = Observable
                    .fromIterable(effectIDs)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(effectId -> {
                        if (ApplyEffectUtility.FACE_MODES.contains(effectId.getType().beautyMode)) {
                            return Single.just(effectId);
                        }
                        return ProductMappingUtility.mapSku(effectId.getSkuGuid(), effectId.getSkuItemGuid())
                                .map(mapping -> MakeupEffectID.toBuilder(effectId).setSkuGuid(mapping.getSkuGuid()).setSkuItemGuid(mapping.getSkuItemGuid()).build());
                    })
                    .toList()
                    .flatMap(mappedIds -> applyEffectIdsInternal(applySN, resetUnspecifiedFeatures, mappedIds, duration, transition));
        } else {
            single = applyEffectIdsInternal(applySN, resetUnspecifiedFeatures, effectIDs, duration, transition)
                    .subscribeOn(Schedulers.io());
        }

        Disposable disposable = single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[applyEffectIDs] success");
                    nonNullCallback.onSuccess();
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[applyEffectIDs] task canceled.", throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[applyEffectIDs] failed", throwable);
                        nonNullCallback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Groups IDs by beauty mode, builds one or more effects per group, then merges them in
     * applyGroupsTransformer. resetUnspecifiedFeatures both clears modes without IDs and is passed
     * to buildGroupEffect to overwrite face-contour intensities the IDs do not give. Eye shadow
     * keeps only its first ID.
     */
    private Single<ApplyEffectCtrl.Configuration> applyEffectIdsInternal(final int applySN, final boolean resetUnspecifiedFeatures, @NonNull Iterable<MakeupEffectID> effectIDs, final int durationMs, final int transitionMs) {
        return Observable
                .fromIterable(effectIDs)
                .groupBy(effectId -> effectId.getType().beautyMode)
                .flatMap(group -> {
                    if (group.getKey() == BeautyMode.FACE_CONTOUR) {
                        return group
                                .toList()
                                .map(ids -> buildGroupEffect(group.getKey(), ids, resetUnspecifiedFeatures))
                                .toObservable();
                    }
                    if (group.getKey() == BeautyMode.EYE_SHADOW) {
                        return group
                                .toList()
                                .flattenAsObservable(Functions.identity())
                                .take(1L)
                                .map(this::buildEffectFromId);
                    }
                    if (lipLinerModes.contains(group.getKey())) {
                        // Lip liner reads colors from the palette of the SKU item guid and writes
                        // the ID's intensities from the mode's intensity index. In the call below
                        // the SKU item guid serves as both palette and SKU item guid, the sub-sub
                        // item guid as pattern and the sub item guid as sub-palette, with radius
                        // intensity 0.
                        return group.map(effectId -> {
                            BeautyMode beautyMode = effectId.getType().beautyMode;
                            // A pattern-major mode reaching this branch is rejected with
                            // IllegalArgumentException rather than built.
                            if (BeautyModeUtils.isPatternMajor(beautyMode)) {
                                throw new IllegalArgumentException("Pattern major feature unsupported. Maybe use the wrong condition? beautyMode=" + beautyMode);
                            }
                            String skuItemGuid = effectId.getSkuItemGuid();
                            String subSubItemGuid = effectId.getSubSubItemGuid();
                            List<YMKPrimitiveData.Color> colors = PanelDataCenter.getColors(TemplateUtils.getPalette(skuItemGuid));
                            int intensityIndex = CameraManager.getIntensityIndex(beautyMode);
                            TemplateConsts.Intensities.apply(colors, effectId.getIntensities(), intensityIndex);
                            return buildAppliedEffect(durationMs, transitionMs, effectId.getType(), effectId.getSkuSetGuid(), effectId.getSkuGuid(),
                                    skuItemGuid, subSubItemGuid, effectId.getSkuItemGuid(), effectId.getSubItemGuid(), colors, 0);
                        });
                    }
                    if (group.getKey() == BeautyMode.HAIR_DYE) {
                        return group
                                .toList()
                                .flatMapObservable(this::buildEffectObservable);
                    }
                    return group.map(effectId -> {
                        BeautyMode beautyMode = effectId.getType().beautyMode;
                        // Face modes are built from their first intensity alone, bypassing palette
                        // handling.
                        if (ApplyEffectUtility.FACE_MODES.contains(beautyMode)) {
                            return buildSingleIntensityEffect(effectId);
                        }
                        String skuSetGuid = effectId.getSkuSetGuid();
                        boolean patternMajor = BeautyModeUtils.isPatternMajor(beautyMode);
                        // For pattern-major modes the SKU item guid names the pattern and the sub
                        // item guid the palette; otherwise the reverse.
                        String paletteGuid = patternMajor ? effectId.getSubItemGuid() : effectId.getSkuItemGuid();
                        String patternGuid = patternMajor ? effectId.getSkuItemGuid() : effectId.getSubItemGuid();
                        YMKPrimitiveData.Palette palette = TemplateUtils.getPalette(paletteGuid);
                        // SKU-set IDs take colors from the set for this mode and others from the
                        // palette; the ID's intensities are then written from the mode's intensity
                        // index.
                        List<YMKPrimitiveData.Color> colors = SkuSets.isSkuSet(skuSetGuid)
                                ? ApplyEffectUtility.getSkuSetColors(beautyMode, skuSetGuid) : PanelDataCenter.getColors(palette);
                        int intensityIndex = CameraManager.getIntensityIndex(beautyMode);
                        TemplateConsts.Intensities.apply(colors, effectId.getIntensities(), intensityIndex);
                        int patternIntensity = TemplateUtils.getPatternIntensity(patternGuid, paletteGuid);
                        // Only a pattern intensity from 0 to 100 is used, and anything else
                        // becomes 0: 120 and -1 give 0, while 45 stays 45.
                        int intensity = patternIntensity >= 0 && patternIntensity <= 100 ? patternIntensity : 0;
                        return buildAppliedEffect(durationMs, transitionMs, effectId.getType(), skuSetGuid, effectId.getSkuGuid(), paletteGuid,
                                patternGuid, effectId.getSkuItemGuid(), effectId.getSubItemGuid(), colors, intensity);
                    });
                })
                .toList()
                .compose(applyGroupsTransformer(applySN, resetUnspecifiedFeatures));
    }

    /**
     * Merges all face-contour IDs into one payload and one configuration. For each ID the
     * sub-palette colors with its intensities become face-contour parameters and a payload, which
     * is prepared and merged into a shared builder. Each entry records the highlight and contour
     * merged so far, so a later ID's entry can carry an earlier ID's part. The merged payload is
     * stored as applied in PanelDataCenter before the configuration is validated.
     */
    @NonNull
    private AppliedEffect buildGroupEffect(BeautyMode beautyMode, List<MakeupEffectID> effectIDs, boolean overwriteUnspecifiedIntensities) {
        FaceContourPayload.Builder builder = new FaceContourPayload.Builder();
        Collection<AppliedEffect.AppliedEffectEntry> effects = new ArrayList<>();
        for (MakeupEffectID makeupEffectId : effectIDs) {
            final String skuIdType = makeupEffectId.getSkuSetGuid();
            final String paletteId = makeupEffectId.getSkuGuid();
            final String itemId = makeupEffectId.getSkuItemGuid();

            final String subSubItemId = makeupEffectId.getSubSubItemGuid();
            final String subItemId = makeupEffectId.getSubItemGuid();

            ApplyEffectCtrl.EffectParams.Builder configBuilder = new ApplyEffectCtrl.EffectParams.Builder()
                    .setBeautyMode(beautyMode)
                    .setSkuSetGuid(skuIdType)
                    .setPaletteGuid(itemId)
                    .setPatternGuid(subSubItemId)
                    .setSubPatternGuid("");

            final List<YMKPrimitiveData.Color> hsv = ApplyEffectUtility.getSubPaletteColors(subSubItemId, itemId, subItemId, makeupEffectId.intensities, 0);
            ApplyEffectUtility.fillFaceContourParameters(configBuilder, skuIdType, paletteId, subSubItemId, itemId, subItemId, hsv, makeupEffectId.getType().itemSubType, overwriteUnspecifiedIntensities, makeupEffectId.getIntensities());

            ApplyEffectCtrl.EffectParams config = configBuilder.build();
            final Object payload = PanelDataCenter.getPayload(config);
            // A payload of another type is not merged, though the ID still gets an entry.
            if (payload instanceof FaceContourPayload) {
                ((FaceContourPayload) payload).prepare();
                builder.merge((FaceContourPayload) payload);
            }

            List<FaceContourPayload.Item> contourItems = new ArrayList<>();
            // build() is called here to read the highlight and contour merged up to this ID.
            FaceContourPayload combinedPayload = builder.build();
            FaceContourPayload.Item highlight = combinedPayload.getHighlight();
            if (highlight != null) {
                contourItems.add(highlight);
            }
            FaceContourPayload.Item contour = combinedPayload.getContour();
            if (contour != null) {
                contourItems.add(contour);
            }
            effects.add(new AppliedEffect.AppliedEffectEntry(makeupEffectId.getType(), paletteId, contourItems));
        }
        FaceContourPayload payload = builder.build();
        ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder = cameraController.getApplyEffectCtrl()
                .newConfiguration(beautyMode)
                .setPayload(payload);
        PanelDataCenter.setApplied(BeautyMode.FACE_CONTOUR, payload);

        ApplyEffectCtrl.Configuration applyConfig = applyConfigBuilder.build();
        if (!applyConfig.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }

        AppliedEffect appliedEffect = new AppliedEffect(beautyMode, applyConfig);
        appliedEffect.addEffects(effects);
        return appliedEffect;
    }

    /**
     * Builds face-mode effects whose payload is only the first intensity of the ID, so [35] gives
     * payload 35. No entry is added, so these effects write no usage and send no tryout event. Any
     * other mode throws UnsupportedOperationException, and an ID without intensities throws from
     * get(0).
     */
    final AppliedEffect buildSingleIntensityEffect(MakeupEffectID makeupEffectId) {
        final MakeupEffect effect = makeupEffectId.getType();
        final BeautyMode beautyMode = effect.beautyMode;
        switch (beautyMode) {
            case SKIN_SMOOTHER:
            case FACE_RESHAPER:
            case EYE_ENLARGER:
                ApplyEffectCtrl.Configuration applyConfig = cameraController.getApplyEffectCtrl()
                        .newConfiguration(beautyMode)
                        .setPayload(makeupEffectId.getIntensities().get(0))
                        .build();
                return new AppliedEffect(beautyMode, applyConfig);
            default:
                throw new UnsupportedOperationException("Unsupported feature=" + beautyMode);
        }
    }

    /**
     * Downloads and applies the look with the given guid.
     *
     * @param lookGuid The guid of look.
     * @param callback The callback that handles the response.
     */
    @MainThread
    @Deprecated
    void applyLook(@NonNull String lookGuid, @Nullable MakeupCam.Callback callback) {
        // A non-null callback is wrapped; null stays null so the download path substitutes the
        // no-op callback.
        downloadAndApplyLook(lookGuid, callback != null ? toDownloadCallback(callback) : null);
    }

    /**
     * Downloads and applies the look with the given guid.
     *
     * @param lookGuid The guid of look.
     * @param callback The callback that handles the response.
     */
    @MainThread
    Cancelable downloadAndApplyLook(@NonNull String lookGuid, @Nullable MakeupCam.DownloadAndApplyCallback callback) {
        MakeupLib.checkMainThread();

        final String safeLookGuid = Checks.checkNotNull(lookGuid, "lookGuid can't be null");
        final MakeupCam.DownloadAndApplyCallback nonNullCallback = nonNullDownloadCallback(callback);
        Log.debug("MakeupCamInternal", "downloadAndApplyLook::lookGuid=" + safeLookGuid);

        // Looks use CACHE_FIRST here; downloadAndApplyLookStrategy lets the caller choose.
        return downloadAndApplyLookInternal(safeLookGuid, CacheStrategy.CACHE_FIRST, nonNullCallback);
    }

    /**
     * Like the SKU path, bumps both counters, cancels the previous download handle and registers
     * the new one with LookHandler. The look is fetched on the download thread, which blocks until
     * the download single finishes; the callback and handle are passed into that fetch.
     * applyLookTransformer then builds and applies the configuration, and the outcome is reported
     * on the main thread.
     */
    private Cancelable downloadAndApplyLookInternal(@NonNull String lookGuid, @NonNull CacheStrategy cacheStrategy, @NonNull MakeupCam.DownloadAndApplyCallback callback) {
        Log.debug("MakeupCamInternal", "[downloadAndApplyLookInternal] Start checking. lookGuid=" + lookGuid);
        final int downloadSN = downloadTaskSn.incrementAndGet();
        final int applySN = applyTaskSn.incrementAndGet();

        currentCancelable.cancel();
        DisposableCancelable cancelable = new DisposableCancelable();
        currentCancelable = cancelable;
        LookHandler.cancelOnRelease(cancelable);

        Disposable disposable = Single
                .fromCallable(() -> {
                    checkDownloadTask(downloadSN);
                    return FutureUtils.getUnchecked(ApplyEffectUtility.getDownloadAndApplyLookSingle(lookGuid, cacheStrategy, callback, cancelable).toFuture());
                })
                .subscribeOn(downloadScheduler)
                .observeOn(applyScheduler)
                .compose(applyLookTransformer(applySN, lookGuid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[downloadAndApplyLookInternal] Look applied. lookGuid=" + lookGuid);
                    callback.onSuccess();
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[downloadAndApplyLookInternal] task canceled. lookGuid=" + lookGuid, throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[downloadAndApplyLookInternal] onFailure. lookGuid=" + lookGuid, throwable);
                        callback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
        return cancelable;
    }

    /**
     * Turns a look into an applied configuration. The apply counter is checked, then the
     * configuration is built on the shared worker executor and the camera's apply future is
     * chained onto it. On an io thread the look's usage time is written and a look tryout event is
     * sent, which also makes this look the one attached to later effect events.
     */
    private SingleTransformer<YMKPrimitiveData.Look, ApplyEffectCtrl.Configuration> applyLookTransformer(final int applySN, @NonNull final String lookGuid) {
        final int duration = durationMs;
        final int transition = transitionMs;
        return single -> single
                .flatMap(look -> {
                    checkApplyTask(applySN);
                    Log.debug("MakeupCamInternal", "[applyLookTransform] Start apply. lookGuid=" + lookGuid);
                    ListenableFuture<ApplyEffectCtrl.Configuration> future = submitLookTask(cameraController.getApplyEffectCtrl(), look, duration, transition);
                    return RxFutures.toSingle(Futures.transformAsync(future, cameraController::apply, CallingThread.ANY), CallingThread.ANY);
                })
                .observeOn(Schedulers.io())
                .map(applyConfig -> {
                    IdUsageDao.updateUsage(YmkDatabase.getWritableDatabase2(), lookGuid, System.currentTimeMillis());
                    tryoutLogger.reportLookApplied(lookGuid);
                    return applyConfig;
                });
    }

    /** Throws {@link SkipCallbackException} when a newer download task has started. */
    private void checkDownloadTask(int expectedDownloadSN) {
        final int currentDownloadSN = downloadTaskSn.get();
        // Example: a request captures 4; a newer one raises the counter to 5; the first request's
        // next check sees 5 != 4 and throws.
        if (currentDownloadSN != expectedDownloadSN) {
            throw new SkipCallbackException("currentDownloadTaskSN(" + currentDownloadSN + ") != expectedDownloadTaskSN(" + expectedDownloadSN + ")");
        }
    }

    /** Throws {@link SkipCallbackException} when a newer apply task has started. */
    private void checkApplyTask(int applyTaskId) {
        final int currentApplySN = applyTaskSn.get();
        // Same rule for applies, checked just before the camera is asked to apply.
        if (currentApplySN != applyTaskId) {
            throw new SkipCallbackException("currentApplyTaskSN(" + currentApplySN + ") != expectedApplyTaskSN(" + applyTaskId + ")");
        }
    }

    /**
     * Same as downloadAndApplyLook except that the caller chooses the cache strategy; both
     * arguments are checked before anything starts.
     */
    @MainThread
    Cancelable downloadAndApplyLookStrategy(@NonNull String lookGuid, @NonNull CacheStrategy cacheStrategy, @Nullable MakeupCam.DownloadAndApplyCallback callback) {
        MakeupLib.checkMainThread();

        Checks.checkNotNull(lookGuid, "lookGuid can't be null");
        Checks.checkNotNull(cacheStrategy, "cacheStrategy can't be null");
        final MakeupCam.DownloadAndApplyCallback nonNullCallback = nonNullDownloadCallback(callback);
        Log.debug("MakeupCamInternal", "downloadAndApplyLook::lookGuid=" + lookGuid);

        return downloadAndApplyLookInternal(lookGuid, cacheStrategy, nonNullCallback);
    }

    /**
     * Applies a look that must already be downloaded. Only the apply counter moves and no cancel
     * handle is made, so an active download request is not cancelled. A look not found locally
     * ends in LookNotFoundException and onFailure.
     */
    @MainThread
    void applyLookGuid(@NonNull String lookGuid, @Nullable MakeupCam.Callback callback) {
        MakeupLib.checkMainThread();

        lookGuid = Checks.checkNotNull(lookGuid, "lookGuid can't be null");
        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);
        Log.debug("MakeupCamInternal", "applyLookGuid::lookGuid=" + lookGuid);

        applyLookByGuid(lookGuid, nonNullCallback);
    }

    private void applyLookByGuid(@NonNull final String lookGuid, @NonNull final MakeupCam.Callback callback) {
        Log.debug("MakeupCamInternal", "[applyLookByGuid] Start apply. lookGuid=" + lookGuid);
        final int applySN = applyTaskSn.incrementAndGet();
        Disposable disposable = Single
                .fromCallable(() -> {
                    // The lookup runs on an io thread because of subscribeOn below.
                    Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.findDownloadedLook(lookGuid);
                    if (!look.isPresent()) {
                        throw new ApplyEffectUtility.LookNotFoundException("Can't find look=" + lookGuid);
                    }
                    return look.get();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(applyScheduler)
                .compose(applyLookTransformer(applySN, lookGuid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[applyLookByGuid] Look applied. lookGuid=" + lookGuid);
                    callback.onSuccess();
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[applyLookByGuid] task canceled. lookGuid=" + lookGuid, throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[applyLookByGuid] onFailure. lookGuid=" + lookGuid, throwable);
                        callback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Builds the look's configuration on the shared worker thread and returns the task itself as
     * its future. The task prepares the look, collects SKU guids for face contour and eye shadow,
     * and asks the controller for a look configuration. Each effect's parameters become a payload
     * with the given duration and transition, and each effect also gets a LookSku builder from its
     * SKU metadata.
     */
    private static ListenableFuture<ApplyEffectCtrl.Configuration> submitLookTask(ApplyEffectCtrl controller, YMKPrimitiveData.Look lookData, int durationMs, int transitionMs) {
        ListenableFutureTask<ApplyEffectCtrl.Configuration> result = ListenableFutureTask.create(() -> {
            PanelDataCenter.prepareLook(lookData);
            Map<String, String> skuGuids = collectSkuGuids(lookData);
            return controller.lookConfiguration(lookData,
                    params -> PanelDataCenter.getPayload(new ApplyEffectCtrl.EffectParams.Builder(params).setDuration(durationMs).setTransition(transitionMs).build()),
                    lookEffect -> {
                        BeautyMode mode = lookEffect.getBeautyMode();
                        String skuGuid;
                        // Pattern-major modes are identified by their pattern guid and the rest by
                        // their palette guid, and that guid is used to look up metadata.
                        if (BeautyModeUtils.isPatternMajor(mode)) {
                            skuGuid = lookEffect.getPatternGuid();
                        } else {
                            skuGuid = lookEffect.getPaletteGuid();
                        }
                        SkuMetadata metadata = SkuManager.getInstance().getMetadata(mode, skuGuid, Collections.emptyList());
                        String vendor = metadata.getVendor();
                        // The mapped guid comes from collectSkuGuids by the effect's key and is
                        // then converted; modes other than face contour and eye shadow have no
                        // entry in that map.
                        String mappedGuid = GuidConverter.convert(skuGuids.get(lookEffect.getKey()));
                        ItemSubType type = ItemSubType.of(mode, metadata.getSubType());
                        // The brand is empty when the vendor is empty or equals one fixed vendor
                        // name; otherwise it is the vendor.
                        String brand = TextUtils.isEmpty(vendor) || "Perfect".equals(vendor) ? "" : vendor;
                        return new ApplyEffectCtrl.LookSku.Builder(brand, skuGuid, mappedGuid, type);
                    }).build();
        });
        // execute queues the task; the returned future completes when the worker thread has run
        // it, and an exception inside fails the future.
        workerExecutor.execute(result);
        return result;
    }

    @NonNull
    private static Map<String, String> collectSkuGuids(YMKPrimitiveData.Look lookData) {
        HashMap<String, String> map = new HashMap<>();
        List<YMKPrimitiveData.LookEffect> faceContourEffects = new ArrayList<>();
        List<YMKPrimitiveData.LookEffect> eyeShadowEffects = new ArrayList<>();
        for (YMKPrimitiveData.LookEffect lookEffect : lookData.getEffects()) {
            if (lookEffect.getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                faceContourEffects.add(lookEffect);
                continue;
            }
            if (lookEffect.getBeautyMode() == BeautyMode.EYE_SHADOW) {
                eyeShadowEffects.add(lookEffect);
            }
        }
        ApplyEffectUtility.fillSkuGuids(map, faceContourEffects);
        ApplyEffectUtility.fillSkuGuids(map, eyeShadowEffects);
        return map;
    }

    /**
     * Set the skin smooth strength.
     *
     * @param strength Smooth strength. The range is between 0 and 100 inclusive.
     * @return True if value of skin smooth strength is in the valid range.
     */
    @Deprecated
    @WorkerThread
    boolean setSkinSmoothStrength(int strength) {
        MakeupLib.checkWorkerThread();
        // Valid strengths are 0 to 100 inclusive; a value such as 101 or -1 logs a warning and
        // returns false without changing anything. A valid strength is set and smoothing is
        // switched on.
        if (strength < 0 || strength > 100) {
            Log.warn("MakeupCamInternal", "Invalid skin smooth strength=" + strength);
            return false;
        }

        applySkinSmooth(strength);
        return true;
    }

    private void applySkinSmooth(int strength) {
        LiveMakeupCtrl liveMakeupCtrl = cameraController.getLiveMakeupCtrl();
        // The strength is set before smoothing is enabled.
        liveMakeupCtrl.setSkinSmoothStrength(strength);
        liveMakeupCtrl.setSkinSmoothEnabled(true);
    }

    /**
     * Get the current skin smooth strength.
     *
     * @return Smooth strength.
     */
    @Deprecated
    @WorkerThread
    int getSkinSmoothStrength() {
        MakeupLib.checkWorkerThread();
        LiveMakeupCtrl liveMakeupCtrl = cameraController.getLiveMakeupCtrl();
        return liveMakeupCtrl.getSkinSmoothStrength();
    }

    /**
     * Clear the makeup feature by the makeup effect.
     *
     * @param makeupEffect The makeup effect.
     * @param callback     The callback that handles the response.
     */
    @WorkerThread
    void clearEffect(@NonNull MakeupEffect makeupEffect, @Nullable MakeupCam.Callback callback) {
        // Clears one effect on a worker thread and reports through ClearEffectCallback when the
        // camera's apply future completes. Clearing does not touch the serial numbers.
        MakeupLib.checkWorkerThread();

        Checks.checkNotNull(makeupEffect, "makeupEffect can't be null");
        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);

        Log.debug("MakeupCamInternal", "clearEffect::beautyMode=" + makeupEffect);
        FutureUtils.addCallback(
                buildClearEffectFuture(makeupEffect),
                new ClearEffectCallback(this, nonNullCallback)
        );
    }

    private ListenableFuture<ApplyEffectCtrl.Configuration> buildClearEffectFuture(@NonNull MakeupEffect makeupEffect) {
        // Plain modes, and face contour when it is not applied, get a full clear. For an applied
        // face contour the part whose sub type matches is dropped; if the other part remains it is
        // reapplied with the current mode, otherwise the whole feature is cleared. Example: with
        // both parts applied, clearing the contour sub type reapplies the highlight alone.
        if (makeupEffect.beautyMode != BeautyMode.FACE_CONTOUR || !CameraManager.getInstance().isApplied(makeupEffect.beautyMode)) {
            final ApplyEffectCtrl.Configuration applyConfig = cameraController.getApplyEffectCtrl().clearConfiguration(makeupEffect.beautyMode);
            return cameraController.apply(applyConfig);
        }

        // Only the highlight or contour part of the given sub type is removed.
        FaceContourPayload.Item highlightPayload = FaceContours.getHighlight();
        if (highlightPayload != null && highlightPayload.getItemSubType() == makeupEffect.itemSubType) {
            highlightPayload = null;
        }

        FaceContourPayload.Item contourPayload = FaceContours.getContour();
        if (contourPayload != null && contourPayload.getItemSubType() == makeupEffect.itemSubType) {
            contourPayload = null;
        }

        if (highlightPayload != null || contourPayload != null) {
            FaceContourPayload payload = new FaceContourPayload.Builder()
                    .setHighlight(highlightPayload)
                    .setContour(contourPayload)
                    .setMode(FaceContours.getMode())
                    .build();
            final ApplyEffectCtrl.Configuration applyConfig = cameraController.getApplyEffectCtrl()
                    .newConfiguration(BeautyMode.FACE_CONTOUR)
                    .setPayload(payload)
                    .build();
            return cameraController.apply(applyConfig);
        }

        final ApplyEffectCtrl.Configuration applyConfig = cameraController.getApplyEffectCtrl().clearConfiguration(makeupEffect.beautyMode);
        return cameraController.apply(applyConfig);
    }

    /**
     * Clear all makeup effects.
     */
    @WorkerThread
    void clearAllEffects() {
        // Resets the tryout look guid, then builds a clear configuration for every supported mode
        // and blocks the worker thread until the camera applies them together; a failed apply is
        // rethrown unchecked. The serial numbers are not touched.
        MakeupLib.checkWorkerThread();

        Log.debug("MakeupCamInternal", "clearAllEffects");

        tryoutLogger.reset();

        final List<ApplyEffectCtrl.Configuration> results = new ArrayList<>();
        for (BeautyMode effect : ApplyEffectCtrl.SUPPORTED_MODES) {
            results
                    .add(cameraController.getApplyEffectCtrl().clearConfiguration(effect));
        }
        FutureUtils.getUnchecked(cameraController.apply(
                new ApplyEffectCtrl.CompositeConfiguration(results)
        ));
    }

    /**
     * Take the picture from camera.
     *
     * @param isFrontCamera Whether the frames come from the front camera.
     * @param flipForFrontCamera Whether to flip the picture of the front camera.
     * @param continueCapture Whether capturing continues after this picture.
     * @param needOriginal Also generate the original frame which has no makeup effects.
     * @param callback     The picture callback that handles the result.
     */
    @WorkerThread
    void takePicture(
            final boolean isFrontCamera,
            final boolean flipForFrontCamera,
            boolean continueCapture,
            boolean needOriginal,
            @NonNull MakeupCam.PictureCallback callback) {
        // Captures the live frame on a worker thread; readiness and memory failures reach the
        // callback through the future instead of being thrown here.
        MakeupLib.checkWorkerThread();
        Checks.checkNotNull(callback, "pictureCallback can't be null");

        Log.debug("MakeupCamInternal", "takePicture");

        FutureUtils.addCallback(
                takePictureFuture(isFrontCamera, flipForFrontCamera, continueCapture, needOriginal),
                new TakePictureCallback(this, callback)
        );
    }

    private void checkGpuFilterReady() {
        RenderFilter gpuFilter = cameraController.getCameraView().getGPUImage().getFilter();
        // An output width or height of 0 or less means the filter has not been sized yet.
        if (gpuFilter.getOutputWidth() <= 0 || gpuFilter.getOutputHeight() <= 0) {
            throw new GpuFilterNotReadyException();
        }
    }

    private ListenableFuture<LiveMakeupCtrl.CaptureResult> takePictureFuture(final boolean isFrontCamera, final boolean flipForFrontCamera, boolean continueCapture, boolean needOriginal) {
        try {
            checkGpuFilterReady();
        } catch (Throwable e) {
            // Returned as a failed future so the caller's callback receives the error.
            return Futures.immediateFailedFuture(e);
        }

        Log.debug("MakeupCamInternal", "[takePicture] isFrontCamera=" + isFrontCamera + ", flipForFrontCamera=" + flipForFrontCamera + ", continueCapture=" + continueCapture + ", needOriginal=" + needOriginal);
        final SettableFuture<LiveMakeupCtrl.CaptureResult> future = SettableFuture.create();
        try {
            // LiveMakeupCtrl takes the inverse of isFrontCamera as its first flag. Passing null
            // instead of frame data, unlike takePictureByBuffer, leaves the frame choice to
            // LiveMakeupCtrl, and CaptureResultCallback completes the future.
            cameraController.getLiveMakeupCtrl().takePicture(
                    !isFrontCamera,
                    flipForFrontCamera,
                    false,
                    continueCapture,
                    needOriginal,
                    null,
                    new CaptureResultCallback(this, future));
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught and turned into a failed future; other errors
            // propagate to the caller.
            Log.error("MakeupCamInternal", "takePicture", e);
            future.setException(e);
        }
        return future;
    }

    /**
     * Same as takePicture, but the picture comes from a caller-supplied NV21 buffer of the given
     * size.
     */
    @WorkerThread
    void takePictureByBuffer(
            final boolean isFrontCamera,
            final boolean flipForFrontCamera,
            boolean continueCapture,
            boolean needOriginal,
            @NonNull byte[] nv21Buffer,
            int width,
            int height,
            @NonNull MakeupCam.PictureCallback callback) {

        MakeupLib.checkWorkerThread();
        Checks.checkNotNull(nv21Buffer, "nv21Buffer can't be null");
        Checks.checkNotNull(callback, "pictureCallback can't be null");

        Log.debug("MakeupCamInternal", "takePictureByBuffer");

        FutureUtils.addCallback(
                takePictureByBufferFuture(isFrontCamera, flipForFrontCamera, continueCapture, needOriginal, nv21Buffer, width, height),
                new TakePictureByBufferCallback(this, callback)
        );
    }

    private ListenableFuture<LiveMakeupCtrl.CaptureResult> takePictureByBufferFuture(final boolean isFrontCamera, final boolean flipForFrontCamera, boolean continueCapture, boolean needOriginal, byte[] nv21Buffer, int width, int height) {
        try {
            checkGpuFilterReady();
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }

        Log.debug("MakeupCamInternal", "[takePictureByBuffer] isFrontCamera=" + isFrontCamera + ", flipForFrontCamera=" + flipForFrontCamera + ", continueCapture=" + continueCapture + ", needOriginal=" + needOriginal);
        // The buffer is wrapped as FrameData only after the filter-readiness check passes.
        LiveMakeupCtrl.FrameData frameInfoInternal = Nv21Frames.fromNv21(nv21Buffer, width, height);
        Log.debug("MakeupCamInternal", "[takePictureByBuffer] frame=" + frameInfoInternal);

        final SettableFuture<LiveMakeupCtrl.CaptureResult> future = SettableFuture.create();
        try {
            cameraController.getLiveMakeupCtrl().takePicture(
                    !isFrontCamera,
                    flipForFrontCamera,
                    false,
                    continueCapture,
                    needOriginal,
                    frameInfoInternal,
                    new BufferCaptureResultCallback(this, future));
        } catch (OutOfMemoryError e) {
            Log.error("MakeupCamInternal", "takePictureByBuffer", e);
            future.setException(e);
        }
        return future;
    }

    /**
     * Get currently applied effects as {@link List} of {@link MakeupEffectID}
     *
     * @return the currently applied effects
     */
    @WorkerThread
    List<MakeupEffectID> getEffectIds() {
        // The mapping flag is read once before posting, so the whole call uses one setting.
        final boolean productMapping = ProductMappingUtility.isEnabled();
        ListenableFutureTask<List<MakeupEffectID>> task = ListenableFutureTask.create(() -> {
            ImmutableList.Builder<MakeupEffectID> builder = ImmutableList.builder();
            CameraManager cameraManager = CameraManager.getInstance();
            List<MakeupEffectID> faceContourIds = new LinkedList<>();
            for (MakeupEffect effect : MakeupEffect.values()) {
                if (ApplyEffectCtrl.SUPPORTED_MODES.contains(effect.beautyMode) && cameraManager.hasEffect(effect.beautyMode, effect.itemSubType)
                        && !ApplyEffectUtility.FACE_MODES.contains(effect.beautyMode)) {
                    if (effect.beautyMode == BeautyMode.FACE_CONTOUR) {
                        faceContourIds.addAll(createEffectIDs(cameraManager, effect));
                    } else {
                        builder.addAll(createEffectIDs(cameraManager, effect));
                    }
                }
            }
            if (!faceContourIds.isEmpty()) {
                // Ascending FaceContours order: orders 2 and 1 give 1, so the second ID moves
                // first.
                Collections.sort(faceContourIds, (first, second) -> FaceContours.getOrder(first.getType().itemSubType)
                        - FaceContours.getOrder(second.getType().itemSubType));
                builder.addAll(faceContourIds);
            }
            addIntensityOnlyEffectIDs(builder);
            return builder.build();
        });
        final ListenableFuture<List<MakeupEffectID>> future;
        if (productMapping) {
            future = Futures.transform(task, ProductMappingUtility::mapEffectIds, AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            future = task;
        }

        final SettableFuture<List<MakeupEffectID>> result = SettableFuture.create();
        Disposable disposable = SkuManager.getInstance().whenReady()
                .subscribe(() -> {
                            // The task is posted only after SkuManager is ready, and result then
                            // follows future, which is the task itself or its mapped form.
                            cameraController.post(task);
                            result.setFuture(future);
                        }
                        , throwable -> {
                            if (throwable instanceof SkipCallbackException) {
                                Log.verbose("MakeupCamInternal", "[getEffectIDs] task canceled.", throwable);
                                result.set(Collections.emptyList());
                            } else {
                                Log.error("MakeupCamInternal", "[getEffectIDs] failed", throwable);
                                result.setException(throwable);
                            }
                        });

        disposables.add(disposable);

        return FutureUtils.getUnchecked(result);
    }

    /**
     * Describes what is applied for one effect as IDs, usually zero or one, several only for hair
     * dye. A SKU-set ID carries only the set guid, colors, intensities and effect config.
     * Otherwise guids come from FaceContours for face contour and from the camera state for other
     * modes, with eye shadow and lip liner taking the sub-palette from their payload's first color
     * entry. Missing values go through orNotAvailable.
     */
    private static List<MakeupEffectID> createEffectIDs(CameraManager cameraManager, MakeupEffect effect) {
        BeautyMode beautyMode = effect.beautyMode;
        String skuSetGuid = MakeupEffectID.orNotAvailable(cameraManager.getSkuSetGuid(beautyMode));
        Pair<List<YMKPrimitiveData.Color>, List<Integer>> colorsAndIntensities = getColorsAndIntensities(cameraManager, effect);
        List<YMKPrimitiveData.Color> colors = colorsAndIntensities.first;
        List<Integer> intensities = colorsAndIntensities.second;
        if (SkuSets.isSkuSet(skuSetGuid)) {
            return Collections.singletonList(MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setColors(colors)
                    .setIntensities(intensities).setEffectConfig(getEffectConfig(cameraManager, effect)).build());
        }
        String skuGuid;
        String skuItemGuid;
        String subItemGuid;
        String subSubItemGuid;
        if (beautyMode == BeautyMode.FACE_CONTOUR) {
            skuGuid = FaceContours.getSkuGuid(effect.itemSubType);
            skuItemGuid = FaceContours.getSkuItemGuid(effect.itemSubType);
            subItemGuid = FaceContours.getSubItemGuid(effect.itemSubType);
            subSubItemGuid = FaceContours.getSubSubItemGuid(effect.itemSubType);
        } else {
            subItemGuid = "";
            if (beautyMode == BeautyMode.EYE_SHADOW) {
                EyeShadowPayload payload = (EyeShadowPayload) cameraManager.getPayload(beautyMode);
                skuGuid = cameraManager.getSkuGuid(beautyMode);
                skuItemGuid = cameraManager.getSkuItemGuid(beautyMode);
                if (payload != null) {
                    // A null payload leaves the sub item guid as the empty string set above.
                    subItemGuid = ((EyeShadowPayload.ColorEntry) payload.getColorEntries().get(0)).getSubPaletteGuid();
                }
                subSubItemGuid = cameraManager.getPatternGuid(beautyMode);
            } else if (beautyMode == BeautyMode.LIP_LINER) {
                LipLinerPayload payload = (LipLinerPayload) cameraManager.getPayload(beautyMode);
                skuGuid = cameraManager.getSkuGuid(beautyMode);
                skuItemGuid = cameraManager.getSkuItemGuid(beautyMode);
                if (payload != null) {
                    subItemGuid = ((LipLinerPayload.ColorEntry) payload.getColorEntries().get(0)).getSubPaletteGuid();
                }
                subSubItemGuid = cameraManager.getPatternGuid(beautyMode);
            } else {
                if (beautyMode == BeautyMode.HAIR_DYE) {
                    return createHairDyeMakeupEffectID(cameraManager, effect);
                }
                skuGuid = cameraManager.getSkuGuid(beautyMode);
                skuItemGuid = cameraManager.getSkuItemGuid(beautyMode);
                // Pattern-major modes report the palette as sub item and others the pattern; the
                // sub-sub item is fixed to "N/A".
                subItemGuid = BeautyModeUtils.isPatternMajor(beautyMode) ? cameraManager.getPaletteGuid(beautyMode) : cameraManager.getPatternGuid(beautyMode);
                subSubItemGuid = "N/A";
            }
        }
        String normalizedSkuGuid = MakeupEffectID.orNotAvailable(skuGuid);
        String normalizedSkuItemGuid = MakeupEffectID.orNotAvailable(skuItemGuid);
        String normalizedSubItemGuid = MakeupEffectID.orNotAvailable(subItemGuid);
        String normalizedSubSubItemGuid = MakeupEffectID.orNotAvailable(subSubItemGuid);
        // Without SKU information the item guid falls back to the applied palette or pattern.
        if ("N/A".equals(normalizedSkuGuid) && "N/A".equals(normalizedSkuItemGuid)) {
            if (!BeautyModeUtils.isPatternMajor(beautyMode)) {
                normalizedSkuItemGuid = cameraManager.getPaletteGuid(beautyMode);
            } else {
                normalizedSkuItemGuid = cameraManager.getPatternGuid(beautyMode);
            }
            if (TextUtils.isEmpty(normalizedSkuItemGuid)) {
                normalizedSkuItemGuid = "N/A";
            }
        }
        // Under V1 eye shadow the sub item and sub-sub item are swapped, matching toEffectID.
        if (MakeupLib.isEyeShadowV1() && effect.beautyMode == BeautyMode.EYE_SHADOW) {
            return Collections.singletonList(MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setSkuGuid(normalizedSkuGuid)
                    .setSkuItemGuid(normalizedSkuItemGuid).setSubItemGuid(normalizedSubSubItemGuid).setSubSubItemGuid(normalizedSubItemGuid)
                    .setColors(colors).setIntensities(intensities).build());
        }
        // For eye lashes an ID is returned only when this effect equals the one built from the
        // applied SKU item's metadata sub type; every other lash effect returns an empty list.
        if (beautyMode == BeautyMode.EYE_LASHES && MakeupEffect.of(beautyMode,
                ItemSubType.of(beautyMode, SkuManager.getInstance().getMetadata(beautyMode, normalizedSkuItemGuid).getSubType()))
                != effect) {
            return Collections.emptyList();
        }
        return Collections.singletonList(MakeupEffectID.builder(effect).setSkuSetGuid(skuSetGuid).setSkuGuid(normalizedSkuGuid)
                .setSkuItemGuid(normalizedSkuItemGuid).setSubItemGuid(normalizedSubItemGuid).setSubSubItemGuid(normalizedSubSubItemGuid)
                .setColors(colors).setIntensities(intensities).build());
    }

    /**
     * Only hair dye gets a non-default config: blend strength goes back to a truncated percentage,
     * so 0.555 gives 55. A missing payload falls back to DEFAULT with a warning.
     */
    private static EffectConfig getEffectConfig(CameraManager cameraManager, MakeupEffect effect) {
        Log.debug("MakeupCamInternal", "getEffectConfig::makeupEffect=" + effect);
        if (effect.beautyMode == BeautyMode.HAIR_DYE) {
            HairDyePayload payload = (HairDyePayload) cameraManager.getPayload(effect.beautyMode);
            if (payload == null) {
                Log.warn("MakeupCamInternal", "getEffectConfig::payload is null.");
                return EffectConfig.DEFAULT;
            }
            return EffectConfig.builder()
                    .setHairDye(HairDyeEffectConfig.builder().setBlendStrength((int) (payload.getBlendStrength() * 100.0F))
                            .setCoverageRatio(payload.getCoverageRatio()).build()).build();
        }
        return EffectConfig.DEFAULT;
    }

    /**
     * Colors come from FaceContours for face contour and from the camera otherwise, and each
     * color's intensity becomes one list entry. No effect or no colors give two empty lists.
     */
    private static Pair<List<YMKPrimitiveData.Color>, List<Integer>> getColorsAndIntensities(CameraManager cameraManager, MakeupEffect effect) {
        if (cameraManager.hasEffect(effect.beautyMode, effect.itemSubType)) {
            List<YMKPrimitiveData.Color> colors;
            if (effect.beautyMode == BeautyMode.FACE_CONTOUR) {
                colors = FaceContours.getColors(effect.itemSubType);
            } else {
                colors = cameraManager.getColors(effect.beautyMode);
            }
            if (CollectionUtils.isEmpty((Collection) colors)) {
                return Pair.create(Collections.emptyList(), Collections.emptyList());
            }
            List<Integer> intensities = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                intensities.add(Integer.valueOf(colors.get(i).getIntensity()));
            }
            return Pair.create(colors, intensities);
        }
        return Pair.create(Collections.emptyList(), Collections.emptyList());
    }

    /**
     * One ID per hair-dye color, paired by position with the payload entry that supplies its SKU
     * guids. Example: two colors and two entries give two IDs, each with one color, that color's
     * intensity and the shared blend config. A missing payload, empty lists or differing sizes
     * give no IDs.
     */
    private static List<MakeupEffectID> createHairDyeMakeupEffectID(CameraManager cameraManager, MakeupEffect effect) {
        HairDyePayload payload = (HairDyePayload) cameraManager.getPayload(effect.beautyMode);
        if (payload == null) {
            Log.warn("MakeupCamInternal", "createHairDyeMakeupEffectID::payload is null.");
            return Collections.emptyList();
        }
        List<YMKPrimitiveData.Color> colors = cameraManager.getColors(effect.beautyMode);
        List<HairDyePayload.Entry> entries = payload.getEntries();
        if (!CollectionUtils.isEmpty((Collection) colors) && !CollectionUtils.isEmpty((Collection) entries)) {
            if (CollectionUtils.sizeOf(colors) != CollectionUtils.sizeOf(entries)) {
                Log.warn("MakeupCamInternal", "createHairDyeMakeupEffectID::color list size is different.");
                return Collections.emptyList();
            }
            EffectConfig effectConfig = EffectConfig.builder()
                    .setHairDye(HairDyeEffectConfig.builder().setBlendStrength((int) (payload.getBlendStrength() * 100.0F))
                            .setCoverageRatio(payload.getCoverageRatio()).build()).build();
            ImmutableList.Builder<MakeupEffectID> builder = ImmutableList.builderWithExpectedSize(colors.size());
            for (int i = 0; i < colors.size(); i++) {
                YMKPrimitiveData.Color color = colors.get(i);
                HairDyePayload.Entry entry = entries.get(i);
                builder.add(MakeupEffectID.builder(effect).setSkuGuid(entry.getSkuGuid()).setSkuItemGuid(entry.getSkuItemGuid())
                        .setColors(Collections.singletonList(color))
                        .setIntensities(Collections.singletonList(Integer.valueOf(color.getIntensity()))).setEffectConfig(effectConfig).build());
            }
            return builder.build();
        }
        Log.warn("MakeupCamInternal", "createHairDyeMakeupEffectID::color list is empty.");
        return Collections.emptyList();
    }

    /**
     * Appends IDs for the face modes: skin smoother when its strength is above 0, face reshaper
     * and eye enlarger when their intensity is neither 0 nor -1000.
     */
    private void addIntensityOnlyEffectIDs(ImmutableList.Builder<MakeupEffectID> builder) {
        int skinSmoothStrength = cameraController.getLiveMakeupCtrl().getSkinSmoothStrength();
        if (skinSmoothStrength > 0) {
            builder.add(new MakeupEffectID(BeautyMode.SKIN_SMOOTHER, Collections.singletonList(Integer.valueOf(skinSmoothStrength))));
        }
        int faceReshaperIntensity = CameraManager.getInstance().getIntensity(BeautyMode.FACE_RESHAPER);
        if (faceReshaperIntensity != 0 && faceReshaperIntensity != -1000) {
            builder.add(new MakeupEffectID(BeautyMode.FACE_RESHAPER, Collections.singletonList(Integer.valueOf(faceReshaperIntensity))));
        }
        int eyeEnlargerIntensity = CameraManager.getInstance().getIntensity(BeautyMode.EYE_ENLARGER);
        if (eyeEnlargerIntensity != 0 && eyeEnlargerIntensity != -1000) {
            builder.add(new MakeupEffectID(BeautyMode.EYE_ENLARGER, Collections.singletonList(Integer.valueOf(eyeEnlargerIntensity))));
        }
    }

    /**
     * Delivers product IDs for applied effects to the callback once SkuManager is ready. IDs whose
     * set and SKU guids are both "N/A" are skipped; set IDs expand into their products and others
     * wrap into one ProductID each. Mapping and conversion run on the AsyncTask pool. There is no
     * observeOn to the main thread before subscribe, and any failure other than a skip reports
     * ErrorCode.OTHER.
     */
    @MainThread
    void getProductIDs(@NonNull MakeupCam.ProductIDCallback callback) {
        MakeupLib.checkMainThread();
        Checks.checkNotNull(callback, "callback can't be null");
        boolean productMapping = ProductMappingUtility.isEnabled();
        ListenableFutureTask<List<MakeupEffectID>> task = ListenableFutureTask.create(() -> {
            ImmutableList.Builder<MakeupEffectID> builder = ImmutableList.builder();
            CameraManager cameraManager = CameraManager.getInstance();
            for (MakeupEffect effect : MakeupEffect.values()) {
                if (ApplyEffectCtrl.SUPPORTED_MODES.contains(effect.beautyMode) && cameraManager.hasEffect(effect.beautyMode, effect.itemSubType)
                        && !ApplyEffectUtility.FACE_MODES.contains(effect.beautyMode)) {
                    for (MakeupEffectID effectId : createEffectIDs(cameraManager, effect)) {
                        if ("N/A".equals(effectId.getSkuSetGuid()) && "N/A".equals(effectId.getSkuGuid())) {
                            continue;
                        }
                        builder.add(effectId);
                    }
                }
            }
            return builder.build();
        });
        ListenableFuture<List<ProductID>> future = Futures.transform(productMapping
                        ? Futures.transform(task, ProductMappingUtility::mapEffectIds, AsyncTask.THREAD_POOL_EXECUTOR)
                        : task,
                effectIds -> {
                    ImmutableList.Builder<ProductID> builder = ImmutableList.builder();
                    for (MakeupEffectID effectId : Checks.requireNonNull(effectIds)) {
                        if (!"N/A".equals(effectId.getSkuSetGuid())) {
                            builder.addAll(ApplyEffectUtility.getProductIds(effectId));
                            continue;
                        }
                        builder.add(new ProductID(effectId));
                    }
                    return builder.build();
                }, AsyncTask.THREAD_POOL_EXECUTOR);
        Disposable disposable = SkuManager.getInstance().whenReady()
                .andThen(Single.defer(() -> {
                    cameraController.post(task);
                    return RxFutures.toSingle(future, CallingThread.ANY);
                }))
                .subscribe(productIds -> {
                    Log.debug("MakeupCamInternal", "[getProductIDs] success");
                    callback.onSuccess(productIds);
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[getProductIDs] task canceled.", throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[getProductIDs] failed", throwable);
                        callback.onFailure(ErrorCode.OTHER);
                    }
                });
        disposables.add(disposable);
    }

    @RequiresPermission("android.permission.RECORD_AUDIO")
    @WorkerThread
    void startVideoRecording(String path, int width, int height, int bitRate, int frameRate, @NonNull MakeupCam.VideoCallback callback) {
        MakeupLib.checkWorkerThread();
        Checks.checkNotNull(callback, "videoCallback can't be null.");
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        boolean isLandscape = AppContext.getContext().getResources().getConfiguration().orientation == 2;
        int displayRotation = getDisplayRotation();
        // Example: camera rotation 270 plus display 90 gives 360 % 180 = 0, while 90 plus 0 gives
        // 90. Traced through the four branches below, the recorder gets (height, width) whenever
        // relativeRotation is 0 and (width, height) otherwise, for either value of isLandscape.
        int relativeRotation = (cameraController.getLiveMakeupCtrl().getCameraRotation() + displayRotation) % 180;
        // Width and height are swapped when the UI and the frames are not in the same orientation.
        if (isLandscape && relativeRotation == 0 || !isLandscape && relativeRotation != 0) {
            if (isLandscape) {
                videoRecorder.start(path, height, width, bitRate, frameRate);
            } else {
                videoRecorder.start(path, width, height, bitRate, frameRate);
            }
        } else if (!isLandscape) {
            videoRecorder.start(path, height, width, bitRate, frameRate);
        } else {
            videoRecorder.start(path, width, height, bitRate, frameRate);
        }
        videoRecorder.setCallback(new VideoRecordingCallback(this, callback));
    }

    private static int getDisplayRotation() {
        // checkNotNull throws if the service is unavailable.
        int rotation = ((WindowManager) Checks.checkNotNull(AppContext.getContext().getSystemService(Context.WINDOW_SERVICE),
                "Can't get WINDOW_SERVICE.")).getDefaultDisplay().getRotation();
        // This maps Surface.ROTATION_90, _180 and _270 to degrees. Any other value, including
        // ROTATION_0, gives 0.
        return rotation != Surface.ROTATION_90 ? rotation != Surface.ROTATION_180 ? rotation != Surface.ROTATION_270 ? 0 : 270 : 180 : 90;
    }

    /**
     * Stop recording the video.
     */
    @RequiresPermission("android.permission.RECORD_AUDIO")
    @WorkerThread
    void stopVideoRecording() {
        MakeupLib.checkWorkerThread();

        videoRecorder.stop();
    }

    void setSkinSmoothEnabled(boolean enabled) {
        // Acts on the smoother filter directly rather than through LiveMakeupCtrl's strength and
        // enable calls, and has no thread check.
        cameraController.getLiveMakeupCtrl().getSkinSmoother().setEnabled(enabled);
    }

    void setSkinSmoothIntensity(float intensity) {
        // Takes a float strength straight to the smoother filter, separate from
        // setSkinSmoothStrength's 0 to 100 integer path.
        cameraController.getLiveMakeupCtrl().getSkinSmoother().setStrength(intensity);
    }

    /**
     * Configure effect duration time.
     *
     * @param durationInMs   Duration in milliseconds, not less than 0.
     * @param transitionInMs The time spent on transitioning between effects.
     */
    @MainThread
    void setEffectDuration(int durationInMs, int transitionInMs) {
        MakeupLib.checkMainThread();

        // Only requests started afterwards see the new values. A negative duration fails this
        // precondition; the transition is not checked.
        Preconditions.checkArgument(durationInMs >= 0, "durationInMS can't less than 0");
        this.durationMs = durationInMs;
        this.transitionMs = transitionInMs;
    }

    @MainThread
    void setIntensities(@NonNull Map<MakeupEffect, int[]> intensities, @Nullable MakeupCam.Callback callback) {
        MakeupLib.checkMainThread();

        Checks.checkNotNull(intensities, "intensities can't be null");
        final MakeupCam.Callback nonNullCallback = nonNullCallback(callback);

        Log.debug("MakeupCamInternal", "setIntensities::intensities=" + intensities);

        final ListenableFutureTask<List<ApplyEffectCtrl.ConfigurationBuilder>> buildIntensityItemsFuture = ListenableFutureTask.create(() -> buildIntensityItems(intensities));

        // Posted before the subscription exists, so the builders are made even if the subscription
        // is disposed; defer only waits on the task.
        cameraController.post(buildIntensityItemsFuture);

        Disposable disposable = Single
                .defer(() -> RxFutures.toSingle(buildIntensityItemsFuture, CallingThread.ANY))
                .observeOn(Schedulers.io())
                .map(configBuilders -> new ApplyEffectCtrl.CompositeConfiguration(
                        Collections2.transform(configBuilders, configBuilder -> Checks.requireNonNull(configBuilder).build())))
                .flatMap(applyConfig -> RxFutures.toSingle(cameraController.apply(applyConfig), CallingThread.ANY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applyConfig -> {
                    Log.debug("MakeupCamInternal", "[setIntensities] complete");
                    nonNullCallback.onSuccess();
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[setIntensities] task canceled.", throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[setIntensities] failed", throwable);
                        nonNullCallback.onFailure(ErrorCode.OTHER);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Turns requested intensities into builders. Features not applied are skipped unless they are
     * face modes, and eye lashes are handled once. Face modes use the first value as payload.
     * Highlight and contour intensities accumulate into one face-contour builder added at the end.
     * Other features copy the applied colors with new intensities.
     */
    private List<ApplyEffectCtrl.ConfigurationBuilder> buildIntensityItems(Map<MakeupEffect, int[]> intensities) {
        final List<ApplyEffectCtrl.ConfigurationBuilder> applyConfigs = new ArrayList<>();
        boolean lashesApplied = false;
        final CameraManager cameraManager = CameraManager.getInstance();
        FaceContourPayload.Builder builder = null;

        for (Map.Entry<MakeupEffect, int[]> entry : intensities.entrySet()) {
            final MakeupEffect makeupEffect = entry.getKey();
            final BeautyMode feature = makeupEffect.beautyMode;
            // Skipped when the feature is neither applied nor a face mode, or when an eye-lashes
            // entry was already handled.
            if (!(cameraManager.isApplied(feature)
                    || ApplyEffectUtility.FACE_MODES.contains(feature))
                    || (feature == BeautyMode.EYE_LASHES && lashesApplied)) {
                continue;
            }

            final int[] intensitiesData = entry.getValue();

            if (ApplyEffectUtility.FACE_MODES.contains(feature)) {
                if (intensitiesData != null && intensitiesData.length > 0) {
                    ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder = cameraController.getApplyEffectCtrl()
                            .newConfiguration(feature)
                            .setPayload(Integer.valueOf(intensitiesData[0]));
                    applyConfigs.add(applyConfigBuilder);
                }
            } else if (feature == BeautyMode.FACE_CONTOUR) {
                switch (makeupEffect.itemSubType) {
                    case HIGHLIGHT: // fall through
                    case CONTOUR:
                        builder = FaceContours.applyIntensities(makeupEffect.itemSubType, intensitiesData, builder);
                        break;
                    default:
                        break;
                }
            } else {
                List<YMKPrimitiveData.Color> hsv = cameraManager.getColors(feature);

                List<YMKPrimitiveData.Color> params = new ArrayList<>();
                // A feature with no applied colors or no requested intensities adds no builder.
                if (hsv != null && intensitiesData != null) {
                    int i = 0;
                    // Intensities replace colors position by position up to the shorter list, and
                    // remaining colors keep their own. Example: three colors with [40, 70] give
                    // copies at 40 and 70, then the third color unchanged; extra intensities
                    // beyond the colors are ignored.
                    final int min = Math.min(hsv.size(), intensitiesData.length);
                    for (; i < min; i++) {
                        YMKPrimitiveData.Color param = new YMKPrimitiveData.Color(hsv.get(i));
                        param.setIntensity(intensitiesData[i]);
                        params.add(param);
                    }

                    for (; i < hsv.size(); i++) {
                        params.add(hsv.get(i));
                    }

                    Object payload = cameraManager.getPayload(feature);

                    // Eye-lash payloads get their offset reset to (0, 0) in place; hair-dye
                    // payloads are rebuilt with the new intensities.
                    if (payload instanceof EyeLashPayload) {
                        ((EyeLashPayload) payload).setOffset(0, 0);
                    } else if (payload instanceof HairDyePayload) {
                        HairDyePayload payload2 = (HairDyePayload) payload;
                        payload = new HairDyePayload.Builder().from(payload2, intensitiesData).build();
                    }

                    // The guids come from the camera state, so the new builder differs in colors,
                    // payload and the global intensity.
                    ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder = cameraController.getApplyEffectCtrl()
                            .newConfiguration(feature)
                            .setPatternGuid(cameraManager.getPatternGuid(feature))
                            .setPaletteGuid(cameraManager.getPaletteGuid(feature))
                            .setColors(params)
                            .setPayload(payload)
                            .setSkuSetGuid(cameraManager.getSkuSetGuid(feature))
                            .setSkuGuid(cameraManager.getSkuGuid(feature))
                            .setSkuItemGuid(cameraManager.getSkuItemGuid(feature))
                            .setIntensity(cameraManager.getGlobalIntensity());

                    applyConfigs.add(applyConfigBuilder);

                    if (feature == BeautyMode.EYE_LASHES) {
                        lashesApplied = true;
                    }
                }
            }
        }

        // Non-null only when a highlight or contour intensity was given.
        if (builder != null) {
            FaceContourPayload payload = builder.build();
            ApplyEffectCtrl.ConfigurationBuilder applyConfigBuilder = cameraController.getApplyEffectCtrl()
                    .newConfiguration(BeautyMode.FACE_CONTOUR)
                    .setPayload(payload);
            applyConfigs.add(applyConfigBuilder);
        }

        return applyConfigs;
    }

    @MainThread
    void getIntensities(@NonNull MakeupCam.IntensitiesCallback intensitiesCallback) {
        // Reports applied intensities on the main thread after SkuManager is ready; failures other
        // than a skip give ErrorCode.OTHER.
        MakeupLib.checkMainThread();
        Checks.checkNotNull(intensitiesCallback, "intensitiesCallback can't be null");
        Log.debug("MakeupCamInternal", "getIntensities");

        Disposable disposable = SkuManager.getInstance().whenReady()
                .andThen(fetchIntensities())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intensities -> {
                    Log.debug("MakeupCamInternal", "[getIntensities] complete");
                    intensitiesCallback.onSuccess(intensities);
                }, throwable -> {
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("MakeupCamInternal", "[getIntensities] task canceled.", throwable);
                    } else {
                        Log.error("MakeupCamInternal", "[getIntensities] failed", throwable);
                        intensitiesCallback.onFailure(ErrorCode.OTHER);
                    }
                });
        disposables.add(disposable);
    }

    Object getFilterHelper() {
        return liveFilter;
    }

    private Single<Map<MakeupEffect, int[]>> fetchIntensities() {
        // Posts the intensity task to the camera session at call time and wraps it as a Single.
        final ListenableFutureTask<Map<MakeupEffect, int[]>> future = createIntensitiesTask();
        cameraController.post(future);
        return RxFutures.toSingle(future, CallingThread.ANY);
    }

    private ListenableFutureTask<Map<MakeupEffect, int[]>> createIntensitiesTask() {
        // Builds a map from applied effects to intensity arrays, one value per color. Eye lashes
        // are added once, keyed by the effect type of the applied lash ID. Highlight and contour
        // read colors from FaceContours, the combined highlight-contour type is skipped, and
        // effects without colors are left out. Face-mode defaults are added last.
        return ListenableFutureTask.create(() -> {
            Map<MakeupEffect, int[]> result = new EnumMap<>(MakeupEffect.class);
            CameraManager cameraManager = CameraManager.getInstance();
            MakeupEffect[] effects = MakeupEffect.values();
            boolean lashesAdded = false;
            for (MakeupEffect effect : effects) {
                if (cameraManager.isApplied(effect.beautyMode) && (effect.beautyMode != BeautyMode.EYE_LASHES || !lashesAdded)) {
                    MakeupEffectID lashesEffectId = null;
                    if (effect.beautyMode == BeautyMode.EYE_LASHES) {
                        List<MakeupEffectID> effectIds = createEffectIDs(cameraManager, effect);
                        if (effectIds.isEmpty()) {
                            continue;
                        }
                        lashesEffectId = effectIds.get(0);
                    }
                    List<YMKPrimitiveData.Color> colors;
                    switch (effect.itemSubType) {
                        case HIGHLIGHT:
                            colors = FaceContours.getColorsOf(FaceContours.getHighlight());
                            break;
                        case CONTOUR:
                            colors = FaceContours.getColorsOf(FaceContours.getContour());
                            break;
                        case HIGHLIGHT_CONTOUR:
                            // continue here moves on to the next effect of the for loop.
                            continue;
                        default:
                            colors = cameraManager.getColors(effect.beautyMode);
                            break;
                    }
                    if (!CollectionUtils.isEmpty((Collection) colors)) {
                        // Example: colors with intensities 30 and 60 give [30, 60].
                        int[] intensities = new int[colors.size()];
                        for (int i = 0; i < intensities.length; i++) {
                            intensities[i] = colors.get(i).getIntensity();
                        }
                        result.put(lashesEffectId != null ? lashesEffectId.getType() : effect, intensities);
                        if (effect.beautyMode == BeautyMode.EYE_LASHES) {
                            Checks.requireNonNull(lashesEffectId);
                            result.put(lashesEffectId.getType(), intensities);
                            lashesAdded = true;
                        } else {
                            result.put(effect, intensities);
                        }
                    }
                }
            }
            fillDefaultIntensities(result);
            return result;
        });
    }

    /**
     * Always adds entries for skin smoother, face reshaper and eye enlarger. Skin smoothing at or
     * below 0 is reported as 0; the other two become 0 when not applied or when their intensity is
     * 0 or -1000.
     */
    private void fillDefaultIntensities(Map<MakeupEffect, int[]> result) {
        final LiveMakeupCtrl liveMakeupCtrl = cameraController.getLiveMakeupCtrl();

        int skinSmoothIntensity = liveMakeupCtrl.getSkinSmoothStrength();
        if (skinSmoothIntensity <= 0) {
            skinSmoothIntensity = 0;
        }

        result.put(MakeupEffect.SKIN_SMOOTH, new int[]{skinSmoothIntensity});
        final BeautyMode faceReshaper = BeautyMode.FACE_RESHAPER;
        final CameraManager cameraManager = CameraManager.getInstance();
        final boolean faceReshaperEnabled = cameraManager.isApplied(faceReshaper);
        int faceReshaperIntensity = cameraManager.getIntensity(faceReshaper);
        if (!faceReshaperEnabled
                || faceReshaperIntensity == 0
                || faceReshaperIntensity == -1000) {
            faceReshaperIntensity = 0;
        }
        result.put(MakeupEffect.of(faceReshaper, ItemSubType.NONE),
                new int[]{faceReshaperIntensity});

        final BeautyMode eyeEnlarger = BeautyMode.EYE_ENLARGER;
        final boolean eyeEnlargerEnabled = cameraManager.isApplied(eyeEnlarger);
        int eyeEnlargerIntensity = cameraManager.getIntensity(eyeEnlarger);
        if (!eyeEnlargerEnabled
                || eyeEnlargerIntensity == 0
                || eyeEnlargerIntensity == -1000) {
            eyeEnlargerIntensity = 0;
        }
        result.put(MakeupEffect.of(eyeEnlarger, ItemSubType.NONE),
                new int[]{eyeEnlargerIntensity});
    }

    MakeupCam.FrameInfo getFrameInfo(int featureMask) {
        // The face count, and the rectangles when requested, are read while holding
        // liveMakeupCtrl.lock.
        MakeupCam.FrameInfo info = new MakeupCam.FrameInfo();

        LiveMakeupCtrl liveMakeupCtrl = cameraController.getLiveMakeupCtrl();
        synchronized (liveMakeupCtrl.lock) {
            info.faceCount = liveMakeupCtrl.faceCount;

            // Face rectangles are filled only when featureMask holds OPTION_FACE_RECT. Otherwise
            // faceRect is left unset.
            if ((featureMask & MakeupCam.FrameInfo.OPTION_FACE_RECT) == MakeupCam.FrameInfo.OPTION_FACE_RECT) {
                fillFaceRects(info);
            }

            return info;
        }
    }

    /** Fills the face rectangles normalized to the frame size and rotated to the display. */
    private void fillFaceRects(MakeupCam.FrameInfo out) {
        // Coordinates are divided by frame width and height, swapped when the frame rotation is 90
        // or 270. Example: a 640×480 frame at rotation 0 with left 64 and top 48 gives 0.1 and
        // 0.1.
        LiveMakeupCtrl liveMakeupCtrl = cameraController.getLiveMakeupCtrl();
        final int faceCount = liveMakeupCtrl.faceCount;
        out.faceRect = new RectF[faceCount];

        for (int i = 0; i < faceCount; ++i) {
            if (liveMakeupCtrl.frameRotation % 180 == 0) {
                out.faceRect[i] = new RectF((float) liveMakeupCtrl.faceRects[i].left / liveMakeupCtrl.frameWidth, (float) liveMakeupCtrl.faceRects[i].top / liveMakeupCtrl.frameHeight, (float) liveMakeupCtrl.faceRects[i].right / liveMakeupCtrl.frameWidth, (float) liveMakeupCtrl.faceRects[i].bottom / liveMakeupCtrl.frameHeight);
            } else {
                out.faceRect[i] = new RectF((float) liveMakeupCtrl.faceRects[i].left / liveMakeupCtrl.frameHeight, (float) liveMakeupCtrl.faceRects[i].top / liveMakeupCtrl.frameWidth, (float) liveMakeupCtrl.faceRects[i].right / liveMakeupCtrl.frameHeight, (float) liveMakeupCtrl.faceRects[i].bottom / liveMakeupCtrl.frameWidth);
            }

            // The rectangle is turned by the difference between frame and display rotation. A
            // difference of ±270 is handled as the equivalent ∓90 turn; any other unlisted
            // difference leaves the normalized rectangle as it is.
            final int diffAngle = liveMakeupCtrl.frameRotation - liveMakeupCtrl.displayRotation;
            switch (diffAngle) {
                case 0:
                    break;
                case -180:
                case 180:
                    // Example: (0.1, 0.2, 0.3, 0.4) becomes (0.7, 0.6, 0.9, 0.8), a flip on both
                    // axes.
                    out.faceRect[i] = new RectF(1 - out.faceRect[i].right, 1 - out.faceRect[i].bottom, 1 - out.faceRect[i].left, 1 - out.faceRect[i].top);
                    break;
                case -90:
                case 270:
                    // Example: (0.1, 0.2, 0.3, 0.4) becomes (0.6, 0.1, 0.8, 0.3).
                    out.faceRect[i] = new RectF(1 - out.faceRect[i].bottom, out.faceRect[i].left, 1 - out.faceRect[i].top, out.faceRect[i].right);
                    break;
                case 90:
                case -270:
                    // Example: (0.1, 0.2, 0.3, 0.4) becomes (0.2, 0.7, 0.4, 0.9).
                    out.faceRect[i] = new RectF(out.faceRect[i].top, 1 - out.faceRect[i].right, out.faceRect[i].bottom, 1 - out.faceRect[i].left);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One configuration ready for the camera plus the entries describing what it applies;
     * toApplyResult uses the entries for usage and tryout reporting. The entry list is a
     * CopyOnWriteArrayList that grows after construction through addEffect and addEffects.
     */
    static class AppliedEffect {
        final BeautyMode beautyMode;
        final ApplyEffectCtrl.Configuration applyConfig;
        final List<AppliedEffectEntry> effects = new CopyOnWriteArrayList<>();

        AppliedEffect(BeautyMode beautyMode, ApplyEffectCtrl.Configuration applyConfig) {
            this.beautyMode = beautyMode;
            this.applyConfig = applyConfig;
        }

        void addEffect(AppliedEffectEntry entry) {
            effects.add(entry);
        }

        void addEffects(Collection<AppliedEffectEntry> entries) {
            effects.addAll(entries);
        }

        /**
         * One applied item: the effect, the SKU guid written as usage, and face-contour items,
         * which buildGroupEffect fills and the two-argument constructor leaves empty.
         */
        static final class AppliedEffectEntry {
            final List<FaceContourPayload.Item> faceContourItems;
            final MakeupEffect effect;
            final String skuGuid;

            AppliedEffectEntry(MakeupEffect effect, String skuGuid) {
                this(effect, skuGuid, Collections.<FaceContourPayload.Item>emptyList());
            }

            AppliedEffectEntry(MakeupEffect effect, String skuGuid, List<FaceContourPayload.Item> faceContourItems) {
                this.effect = effect;
                this.skuGuid = skuGuid;
                this.faceContourItems = faceContourItems;
            }
        }
    }

    static final class TryoutEventLogger {
        /**
         * Empty until a look is applied and after reset; sent with each effect event.
         */
        private String lookGuid = "";

        private TryoutEventLogger() {
        }

        /**
         * Remembers the look guid for later effect events, then sends a look tryout event for the
         * live camera page.
         */
        private void reportLookApplied(String guid) {
            lookGuid = guid;

            final MCSDKTryoutEvent event = new MCSDKTryoutEvent(YMKFeatures.EventFeature.Looks, MCSDKTryoutEvent.Page.LIVE_CAM);
            event.setLookGuid(guid);
            event.prepare().send();
        }

        /**
         * Sends one tryout event for an entry, tagged with the last look guid, with parameters
         * chosen by beauty mode.
         */
        private void reportEffect(AppliedEffect.AppliedEffectEntry entry) {
            MCSDKTryoutEvent event = new MCSDKTryoutEvent(entry.effect.eventFeature, MCSDKTryoutEvent.Page.LIVE_CAM);

            event.setLookGuid(lookGuid);

            List<DataEditParam.Item> effectParams = new ArrayList<>();
            if (entry.effect.beautyMode == BeautyMode.FACE_CONTOUR) {
                for (FaceContourPayload.Item item : entry.faceContourItems) {
                    effectParams.add(EventParams.fromFaceContour(item));
                }
                // With both parts present, equal intensities keep both. Example: highlight 30 and
                // contour 50 keep only the contour.
                if (effectParams.size() > 1) {
                    // keep only the highlight or contour entry with the stronger intensity
                    DataEditParam.ContourItem highlight = (DataEditParam.ContourItem) effectParams.get(0);
                    DataEditParam.ContourItem contour = (DataEditParam.ContourItem) effectParams.get(1);
                    if (highlight.getIntensity() > contour.getIntensity()) {
                        effectParams.clear();
                        effectParams.add(highlight);
                    } else if (highlight.getIntensity() < contour.getIntensity()) {
                        effectParams.clear();
                        effectParams.add(contour);
                    }
                }
            } else if (entry.effect.beautyMode == BeautyMode.EYE_SHADOW) {
                effectParams.add(EventParams.eyeShadow());
            } else if (entry.effect.beautyMode == BeautyMode.LIP_LINER) {
                effectParams.add(EventParams.lipLiner());
            } else if (entry.effect.beautyMode == BeautyMode.HAIR_DYE) {
                effectParams.add(EventParams.hairDye());
            } else {
                effectParams.add(EventParams.of(entry.effect.beautyMode));
            }

            YMKApplyBaseEvent.fillEffectParams(entry.effect.eventFeature,
                    effectParams,
                    event);

            event.prepare().send();
        }

        private void reportIntensity(int intensity) {
            DataEditParam makeupIntensityParam = EventParams.makeupIntensity();
            makeupIntensityParam.setIntensity(intensity);
            makeupIntensityParam.setTag(new LookGuidTag(lookGuid));
        }

        /**
         * Called by clearAllEffects so later effect events carry no look guid.
         */
        public void reset() {
            lookGuid = "";
        }
    }
}
