/*
 * Resolves, downloads and prepares makeup SKUs, SKU sets and looks for the effect code. Download
 * entry points branch on CacheStrategy: use the local copy, ask the server first, or return the
 * local copy and refresh it in the background, registering that Disposable with the SKU or look
 * handler. With SKU metadata local, generateApplySkuInfo and its variants resolve palette, pattern
 * and sub-palette ids with database fallbacks into an ApplyEffectInfo holding colors and
 * intensities. The fill*Parameters methods copy stored attributes into an
 * ApplyEffectCtrl.SkuParams.Builder. Shared state is a static thread pool with its Scheduler and
 * the CacheStrategyForCacheFirstThenUpdateDao rows that track background look updates.
 */
package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.cachestrategy.CacheStrategyForCacheFirstThenUpdateDao;
import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemDao;
import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteRecord;
import com.torletro.youcammakeup.database.ymk.palette.PaletteRecordDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SupportedPattern;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.domain.makeup.SkuSetHelper;
import com.torletro.youcammakeup.domain.makeup.params.TemplateParams;
import com.torletro.youcammakeup.download.look.LookDownloader;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.model.EditRecord;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.ZipFiles;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.result.SkuSetResult;
import com.torletro.youcammakeup.effect.sku.cache.SkuEffectCache;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuResult;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateMapping;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.renvivel.mcsdk.internal.ErrorCodeProvider;
import com.renvivel.mcsdk.internal.FaceContourDefaults;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.predicate.StringPredicates;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraManager;
import com.pf.makeupcam.camera.FaceContourEffect;
import com.pf.makeupcam.camera.LipLinerEffect;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.PatternTemplate;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Guava")
public final class ApplyEffectUtility {

    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size scales with the device: 4 processors give 7 threads, 8 give 15, and a single
     * processor gives 1.
     */
    private static final int MAX_POOL_SIZE = PROCESSOR_COUNT * 2 - 1;
    /**
     * Core and maximum sizes are equal, so the pool is fixed-size; with the unbounded queue below,
     * extra tasks wait in the queue rather than creating more threads.
     */
    private static final int CORE_POOL_SIZE = MAX_POOL_SIZE;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * One executor for the whole process; downloadSkuByProtocol subscribes every component
     * download on SKU_SCHEDULER, so all SKUs share these threads.
     */
    private static final Executor SKU_EXECUTOR = createExecutor();
    static final Scheduler SKU_SCHEDULER = Schedulers.from(SKU_EXECUTOR);

    static final Set<BeautyMode> FACE_MODES = ImmutableSet.of(BeautyMode.SKIN_SMOOTHER, BeautyMode.FACE_RESHAPER,
            BeautyMode.EYE_ENLARGER);

    /**
     * Builds the fixed-size pool behind SKU_SCHEDULER: unbounded FIFO queue, 30-second keep-alive
     * and named threads so they can be told apart in thread dumps.
     */
    private static Executor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                MAX_POOL_SIZE,
                CORE_POOL_SIZE,
                30,
                KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.create("SkuAndLookDownloadExecutor#")
        );
        // Every thread here is a core thread, so without this call idle threads would never exit;
        // with it they end after 30 idle seconds and are recreated on demand.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Returns a consumer that delivers each value to the given consumer on the main thread. */
    @NonNull
    static <T> Consumer<T> wrapConsumer(Consumer<T> consumer) {
        return value -> {
            // A null target makes the returned consumer a no-op, so callers may pass an optional
            // listener straight through.
            if (consumer == null) {
                return;
            }
            // The value is captured now and delivered later, so the caller's thread never blocks
            // on the main thread.
            AppContext.runOnMainThread(() -> {
                try {
                    consumer.accept(value);
                } catch (Exception e) {
                    // The callback runs outside any reactive stream, so a failure is routed to the
                    // global RxJava error handler instead of being thrown back to the emitter.
                    RxJavaPlugins.onError(e);
                }
            });
        };
    }

    /**
     * Asks SkuManager whether the SKU's files are present and emits the downloaded metadata it
     * returns, not the argument; an absent result becomes a TemplateNotFoundException error, so
     * subscribers never see a SKU that is only known by its database row.
     */
    static Single<SkuMetadata> ensureSku(final SkuMetadata skuMetadata) {
        return SkuManager.getInstance().queryDownloaded(skuMetadata)
                .flatMap(downloaded -> {
                    if (!downloaded.isPresent()) {
                        throw new NetworkManager.TemplateNotFoundException("Isn't downloaded sku=" + skuMetadata.getGuid());
                    }
                    return Single.just(downloaded.get());
                });
    }

    /**
     * Decides whether the ids resolved for a SKU are unusable for the given mode. Palette-only
     * modes need just an existing palette, pattern-only modes need just an existing pattern, and
     * every other mode needs both ids and a stored pattern/palette pair.
     */
    private static boolean isMissingItem(BeautyMode beautyMode, String patternGuid, String paletteGuid) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();

        switch (beautyMode) {
            case SKIN_TONER:
            case HAIR_DYE:
                // An empty id short-circuits the check, so no database query runs for it; for
                // example HAIR_DYE with paletteGuid "" returns true at once.
                return TextUtils.isEmpty(paletteGuid) ||
                        PaletteDao.get(db, paletteGuid) == null;

            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
                return TextUtils.isEmpty(patternGuid) ||
                        PatternDao.get(db, patternGuid) == null;
        }

        // Modes not listed above reach here; for example a mode with palette "A" and pattern "B"
        // is usable only when PatternPaletteDao.find holds an A/B row.
        return TextUtils.isEmpty(paletteGuid) ||
                TextUtils.isEmpty(patternGuid) ||
                !PatternPaletteDao.find(db, paletteGuid, patternGuid).isPresent();
    }

    /**
     * Picks a fallback first-level id for a SKU whose own id was missing: the placeholder SKU
     * takes the template's default palette, a real SKU its mapped palette; both turn null into ""
     * so callers can test with TextUtils.isEmpty.
     */
    private static String defaultItemGuid(BeautyMode beautyMode, SkuMetadata metadata) {
        // The same default-palette query with SourceType.DEFAULT is used for every placeholder
        // SKU, whatever its feature.
        if (isPlaceholderSku(metadata)) {
            String guid = TemplateUtils.getDefaultPaletteGuid(beautyMode, YMKPrimitiveData.SourceType.DEFAULT, 1);
            return guid == null ? "" : guid;
        }

        String guid = TemplateMapping.getSkuPaletteGuid(metadata.getGuid(), new ItemSubType[0]);
        return guid == null ? "" : guid;
    }

    /**
     * Compares by reference with SkuManager.EMPTY_METADATA, so only that exact instance counts; an
     * equal copy would be treated as a real SKU.
     */
    private static boolean isPlaceholderSku(SkuMetadata metadata) {
        return SkuManager.EMPTY_METADATA == metadata;
    }

    /**
     * Returns the first pattern linked to the palette that passes findUsableItem, or "" when the
     * palette has no usable pattern.
     */
    private static String defaultPatternGuid(BeautyMode beautyMode, String paletteGuid) {
        return findUsableItem(
                beautyMode,
                PatternPaletteDao.getPatternGuids(YmkDatabase.getReadableDatabase2(), paletteGuid, (YMKPrimitiveData.SourceType) null)
        ).or("");
    }

    /**
     * Returns the first guid PatternPaletteDao.getGuids lists for the given id, or "" for an empty
     * list; generateApplySkuInfoInternal uses it as the palette of pattern-based modes.
     */
    private static String getFirstPatternGuid(String guid) {
        List<String> list = PatternPaletteDao.getGuids(YmkDatabase.getReadableDatabase2(), guid, null);
        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            return "";
        }
    }

    /**
     * Finds a usable pattern guid for a SKU: first among the SKU's own item guids (skipping null
     * items), then among the panel's pattern guids for the mode, returning "" when neither list
     * has one. The placeholder SKU skips the first list because it has no items of its own.
     */
    private static String defaultPaletteGuid(final BeautyMode beautyMode, final SkuMetadata metadata) {
        if (!isPlaceholderSku(metadata)) {
            Optional<String> guid = findUsableItem(
                    beautyMode,
                    FluentIterable.from(SkuManager.getInstance().getMetadata(metadata.getGuid()).getItems())
                            .filter(Predicates.notNull())
                            .transform(item -> Checks.notNull(item).getGuid())
                            .toList()
            );

            if (guid.isPresent()) {
                return guid.get();
            }
        }

        return findUsableItem(
                beautyMode,
                PanelDataCenter.getPatternGuids(beautyMode)
        ).or("");
    }

    /**
     * Scans the list in order and returns the first guid that exists in the pattern table and
     * whose texture mode SubItemInfo.shouldSkipPattern does not reject for this mode, so list
     * order sets the priority. Guids missing from the table are passed over rather than failing.
     */
    private static Optional<String> findUsableItem(BeautyMode beautyMode, List<String> items) {
        for (String guid : items) {
            // One database read per candidate; a long list costs one query per entry until a match
            // is found.
            PatternTemplate template = PatternDao.get(YmkDatabase.getReadableDatabase2(), guid);
            if (template == null) {
                continue;
            }

            if (!SubItemInfo.shouldSkipPattern(beautyMode,
                    YMKPrimitiveData.TextureSupportedMode.fromValue(template.getTextureSupportedMode()))) {
                return Optional.of(guid);
            }
        }

        return Optional.absent();
    }

    private static TemplateParams buildTemplateParams(String patternGuid, String paletteGuid, TemplateParams predeterminedParams) {
        List<Integer> patternIntensities = TemplateUtils.getIntensities(patternGuid, paletteGuid);
        // -1 marks "no stored intensity" so the palette fallback below can detect it.
        int intensity = !patternIntensities.isEmpty() ? patternIntensities.get(0) : -1;

        YMKPrimitiveData.Palette colorSourceType = TemplateUtils.getPalette(paletteGuid);
        // With no stored intensity, the first palette color's intensity is used; for example
        // getIntensities returning [] and a first color of 60 gives 60. If the palette has no
        // colors either, intensity stays -1.
        if (intensity == -1) {
            List<YMKPrimitiveData.Color> colors = PanelDataCenter.getColors(colorSourceType);
            if (!CollectionUtils.isEmpty(colors)) {
                intensity = colors.get(0).getIntensity();
            }
        }

        // Radius and radius intensity use -1 the same way: a stored value wins, otherwise the
        // value from predeterminedParams is kept.
        int radiusAdjust = TemplateUtils.getRadius(patternGuid, paletteGuid);
        if (radiusAdjust == -1) {
            radiusAdjust = predeterminedParams.getRadius();
        }

        int radiusIntensity = TemplateUtils.getRadiusIntensity(patternGuid, paletteGuid);
        if (radiusIntensity == -1) {
            radiusIntensity = predeterminedParams.getRadiusIntensity();
        }

        return new TemplateParams.Builder()
                .intensity(intensity)
                .radius(radiusAdjust)
                .radiusIntensity(radiusIntensity)
                .build();
    }

    /**
     * Returns the look from the local template data only when one exists for the guid and its own
     * guid matches; an empty or null guid gives absent without a lookup.
     */
    static Optional<YMKPrimitiveData.Look> findDownloadedLook(String lookGuid) {
        YMKPrimitiveData.Look look = null;
        if (!TextUtils.isEmpty(lookGuid)) {
            look = TemplateUtils.getLook(lookGuid);
            // Rejects a returned look whose guid differs from the one asked for, so callers never
            // apply a different look than requested.
            if (look == null || !lookGuid.equals(look.getGuid())) {
                look = null;
            }
        }
        return Optional.fromNullable(look);
    }

    /**
     * The downloaded look in the pattern form LookHandler caches for LookInfo (guid, localized
     * name, thumbnail, source). Absent when the look is not downloaded.
     */
    static Optional<YMKPrimitiveData.Pattern> getPattern(String lookGuid) {
        Optional<YMKPrimitiveData.Look> look = findDownloadedLook(lookGuid);
        if (!look.isPresent()) {
            return Optional.absent();
        }
        YMKPrimitiveData.Look found = look.get();
        // Only guid, name, thumbnail and source type come from the look; the mode is UNDEFINED and
        // the remaining fields get empty, null, false or 0 values.
        return Optional.of(new YMKPrimitiveData.Pattern(found.getGuid(), BeautyMode.UNDEFINED, found.getName(),
                found.getThumbnail(), found.getSourceType(), "", null, null, null, false, 0));
    }

    /**
     * Entry point for applying a look: picks one of three strategies, each returning a deferred
     * Single that emits the local look once it is usable.
     */
    static Single<YMKPrimitiveData.Look> getDownloadAndApplyLookSingle(@NonNull final String lookGuid,
                                                                       @NonNull final CacheStrategy cacheStrategy,
                                                                       @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                                       @NonNull final DownloadSession session) {
        Log.debug("ApplyEffectUtility", "[getDownloadAndApplyLookSingle] cacheStrategy=" + cacheStrategy);
        switch (cacheStrategy) {
            case CACHE_FIRST:
                return newLookCacheFirstStrategySingle(lookGuid, callback, session);
            case UPDATE_FIRST:
                return newLookUpdateFirstStrategySingle(lookGuid, callback, session);
            case CACHE_FIRST_THEN_UPDATE:
                return LookCacheFirstThenUpdateStrategy.create(lookGuid, callback, session);
            // Guards against a CacheStrategy constant with no branch here, failing at call time
            // instead of returning null.
            default: {
                throw new IllegalArgumentException("[getDownloadAndApplyLookSingle] Unknown strategy=" + cacheStrategy);
            }
        }
    }

    /**
     * Uses the local look when present and downloads only when it is missing. Single.defer moves
     * the database check to subscription time, so a Single built early still sees looks downloaded
     * later.
     */
    private static Single<YMKPrimitiveData.Look> newLookCacheFirstStrategySingle(@NonNull final String lookGuid,
                                                                                 @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                                                 @NonNull final DownloadSession session) {
        return Single.defer(() -> {
            Optional<YMKPrimitiveData.Look> downloadedLook = findDownloadedLook(lookGuid);
            if (downloadedLook.isPresent()) {
                Log.debug("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Look downloaded. lookGuid=" + lookGuid);
                return Single.just(downloadedLook.get());
            }
            Log.debug("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Start downloading. lookGuid=" + lookGuid);
            return downloadLook(lookGuid, callback, CacheStrategy.CACHE_FIRST, session);
        });
    }

    /**
     * Like cache-first, but a local look is first compared with the server. A failed metadata
     * query falls back to the local copy, so being offline never blocks an already downloaded
     * look.
     */
    private static Single<YMKPrimitiveData.Look> newLookUpdateFirstStrategySingle(@NonNull final String lookGuid,
                                                                                  @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                                                  @NonNull final DownloadSession session) {
        return Single.defer(() -> {
            Optional<YMKPrimitiveData.Look> downloadedLook = findDownloadedLook(lookGuid);
            if (downloadedLook.isPresent()) {
                Log.debug("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Look status checking. lookGuid=" + lookGuid);
                // Only the first entry of the returned list is used, since exactly one guid was
                // asked for.
                return LookHandler.fetchMetadata(Collections.singletonList(lookGuid))
                        .map(looks -> Optional.of(looks.get(0)))
                        .onErrorReturn(e -> {
                            Log.error("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Query look metadata failed. lookGuid=" + lookGuid, e);
                            return Optional.absent();
                        })
                        .flatMap(metadata -> {
                            if (metadata.isPresent()) {
                                MakeupItemMetadata look = metadata.get();
                                // A newer server timestamp triggers the update: server 200 against
                                // a saved 100 deletes and redownloads, while equal or older values
                                // keep the local look.
                                if (look.getLastModified() > LookHandler.getModifiedDate(look)) {
                                    Log.debug("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Updating outdated look. lookGuid=" + lookGuid);
                                    // The old copy is removed before the new download begins, so
                                    // the download installs into a clean slot.
                                    DownloadedItems.delete(look.getGuid());
                                    return downloadLookSingle(look, callback, CacheStrategy.UPDATE_FIRST, session);
                                }
                            }
                            return Single.just(downloadedLook.get());
                        });
            }
            Log.debug("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Start downloading. lookGuid=" + lookGuid);
            return downloadLook(lookGuid, callback, CacheStrategy.UPDATE_FIRST, session);
        });
    }

    /**
     * Returns the local look immediately and refreshes it in the background; rows in
     * CacheStrategyForCacheFirstThenUpdateDao, keyed by look guid, mark a refresh as under way or
     * finished so later calls do not start another, and updateDownloadedLook installs the ZIP a
     * recorded refresh left behind.
     */
    static final class LookCacheFirstThenUpdateStrategy {

        static Single<YMKPrimitiveData.Look> create(@NonNull final String lookGuid,
                                                    @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                    @NonNull final DownloadSession session) {
            return Single.defer(() -> {
                Optional<YMKPrimitiveData.Look> downloadedLook = ApplyEffectUtility.findDownloadedLook(lookGuid);
                // With no local copy there is nothing to show first, so the look is downloaded in
                // the foreground like the other strategies.
                if (downloadedLook.isPresent()) {
                    Log.debug("LookCacheFirstThenUpdateStrategy", "[newSingle] Look status checking. lookGuid=" + lookGuid);
                    // A row for the guid, in any state, means a refresh was already started or
                    // completed, so the local look is returned without checking the server again.
                    if (isLookUpToDate(lookGuid)) {
                        return Single.just(downloadedLook.get());
                    }
                    // The background refresh is registered with the look handler's disposables;
                    // addLookDisposable throws IllegalStateException when that handler is null.
                    ApplyEffectUtility.addLookDisposable(() -> subscribeLookUpdate(lookGuid, session));
                    return Single.just(downloadedLook.get());
                }
                Log.debug("LookCacheFirstThenUpdateStrategy", "[newSingle] Start downloading. lookGuid=" + lookGuid);
                return ApplyEffectUtility.downloadLook(lookGuid, callback, CacheStrategy.CACHE_FIRST_THEN_UPDATE, session);
            });
        }

        /** Returns true if the look is already updating or updated; otherwise marks it as downloading. */
        static boolean isLookUpToDate(@NonNull final String lookGuid) {
            // The lookup and the DOWNLOADING insert run inside one transaction, so the check and
            // the mark are made together.
            return (Boolean) SqlUtils.runInTransaction(CacheStrategyForCacheFirstThenUpdateDao.getDatabase(), () -> {
                Optional<CacheStrategyForCacheFirstThenUpdateDao.Record> record = CacheStrategyForCacheFirstThenUpdateDao.find(lookGuid);
                if (record.isPresent()) {
                    Log.debug("LookCacheFirstThenUpdateStrategy", "Look is updating or updated. lookGuid=" + lookGuid
                            + ", state=" + record.get().state);
                    return true;
                }
                markLookDownloading(lookGuid, null);
                return false;
            });
        }

        /**
         * Runs the background refresh: queries fresh metadata for one look, takes its first entry,
         * starts the update task and records the outcome in the DAO table; the returned Disposable
         * is what callers register with the look handler.
         */
        @NonNull
        static Disposable subscribeLookUpdate(@NonNull final String lookGuid, @NonNull final DownloadSession session) {
            return new LookMetadataQuery(Collections.singletonList(lookGuid), true, true, false)
                    .query()
                    .map(looks -> looks.get(0))
                    .flatMap(look -> startLookUpdateTask(lookGuid, session, look))
                    .subscribe(
                            result -> onLookUpdated(lookGuid, result),
                            error -> onLookUpdateFailed(lookGuid, error)
                    );
        }

        /**
         * Compares the server's lastModified with the saved date using inequality, so any
         * difference, older or newer, triggers a silent redownload.
         */
        static SingleSource<?> startLookUpdateTask(@NonNull String lookGuid, @NonNull DownloadSession session, MakeupItemMetadata look) {
            if (look.getLastModified() != LookHandler.getModifiedDate(look)) {
                // Rewrites the row, now with the metadata JSON, so updateDownloadedLook can later
                // rebuild MakeupItemMetadata from it.
                markLookDownloading(lookGuid, look);

                Log.debug("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Updating outdated look. lookGuid=" + lookGuid);

                // The background download skips billing checks and progress reports, leaves
                // metadata out of the database and runs at LOW priority so foreground downloads go
                // first; errors are mapped by LookUpdateErrorResumer.
                return LookDownloader.forMetadata(look)
                        .checkBilling(false)
                        .reportProgress(false)
                        .insertMetadata(false)
                        .cacheStrategy(CacheStrategy.CACHE_FIRST_THEN_UPDATE)
                        .session(session)
                        .priority(NetworkTaskManager.TaskPriority.LOW)
                        .build()
                        .downloadSingle()
                        .onErrorResumeNext(
                                LookUpdateErrorResumer.create()
                        );
            }
            Log.debug("LookCacheFirstThenUpdateStrategy", "Look is up-to-date. lookGuid=" + lookGuid);

            // Dropping the row lets a later cache-first-then-update call check the server again.
            CacheStrategyForCacheFirstThenUpdateDao.delete(lookGuid);

            return Single.just(look);
        }

        /**
         * Keeps the row with state DOWNLOADED; while the row exists, isLookUpToDate returns true
         * and no further refresh starts for this look.
         */
        static void onLookUpdated(String lookGuid, Object look) {
            Log.debug("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Look updated. lookGuid=" + lookGuid);

            CacheStrategyForCacheFirstThenUpdateDao.updateState(lookGuid, CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADED);
        }

        /**
         * Removing the row after a failure lets the next cache-first-then-update call retry the
         * refresh.
         */
        static void onLookUpdateFailed(String lookGuid, Throwable error) {
            Log.error("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Update look failed. lookGuid=" + lookGuid, error);
            CacheStrategyForCacheFirstThenUpdateDao.delete(lookGuid);
        }

        /**
         * A null look stores "" as JSON; isLookUpToDate writes such rows before the metadata is
         * known.
         */
        static void markLookDownloading(@NonNull String lookGuid, @Nullable MakeupItemMetadata look) {
            CacheStrategyForCacheFirstThenUpdateDao.insert(
                    new CacheStrategyForCacheFirstThenUpdateDao.Record(
                            lookGuid,
                            CacheStrategyForCacheFirstThenUpdateDao.Type.LOOK,
                            (look != null) ? look.getJson().toString() : "",
                            CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADING
                    )
            );
        }

        /**
         * Installs a look from the ZIP a background refresh left behind: it parses the row's JSON,
         * deletes the old look, installs from the ZIP synchronously, saves the modified date and
         * updates the MakeupItem row. It blocks on the install, so it must run off the main
         * thread.
         */
        static void updateDownloadedLook(final CacheStrategyForCacheFirstThenUpdateDao.Record downloadedLook) {
            final MakeupItemMetadata metadata;

            // A row written with "" JSON, as by isLookUpToDate, fails to parse here and is deleted
            // without touching the installed look.
            try {
                JSONObject json = new JSONObject(downloadedLook.json);
                metadata = new MakeupItemMetadata(json);
            } catch (JSONException | ParseException e) {
                Log.error("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Parse JSON failed. row=" + downloadedLook, e);
                CacheStrategyForCacheFirstThenUpdateDao.delete(downloadedLook.guid);
                return;
            }
            Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata parsed.");

            File zipFile = ZipFiles.getZipFile(metadata.getGuid(), URI.create(metadata.getDownloadUrl()));
            // Without a ZIP the row is kept and nothing changes, so a later call may still install
            // it.
            if (zipFile == null) {
                Log.warn("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Can't update look due to null ZIP file. row=" + downloadedLook);
                return;
            }
            Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] zipFile=" + zipFile);

            try {
                // The old look is deleted first so the install below writes into an empty slot.
                DownloadedItems.delete(downloadedLook.guid);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Old look deleted.");

                Future<?> future = LookDownloader.forZip(metadata, zipFile)
                        .insertMetadata(false)
                        .build()
                        .start((ProgressListener) null);

                // Waits for the install, ignoring interrupts, so the date and row updates below
                // only run after the files are in place.
                Uninterruptibles.getUninterruptibly(future);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Look updated.");

                // Saving the new modified date makes later timestamp comparisons treat this look
                // as current.
                LookHandler.saveModifiedDate(metadata);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Modified date updated.");

                MakeupItemDao.update(YmkDatabase.getWritableDatabase2(), metadata.getId(), metadata);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata updated.");
            } catch (Throwable e) {
                Log.error("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] updateDownloadedLook failed.", e);
            } finally {
                // The row and the ZIP are removed whether the install worked or failed, so one
                // recorded download is attempted at most once.
                CacheStrategyForCacheFirstThenUpdateDao.delete(downloadedLook.guid);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Record deleted.");

                FileUtils.delete(zipFile);
                Log.debug("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] ZIP deleted.");
            }
        }
    }

    /**
     * Creates the Disposable and adds it to the SKU handler's set so background work can be
     * tracked with the handler. The handler check runs first, so no work starts once the SDK is
     * released.
     */
    public static void addSkuDisposable(Callable<Disposable> disposableCreator) {
        SkuHandler skuHandler = MakeupLib.getSkuHandler();
        if (skuHandler == null) {
            throw new IllegalStateException("SkuHandler is null. SDK might be released.");
        }

        // Exceptions from the creator, checked ones included, are rethrown unchecked through
        // SneakyThrow.propagate, so callers need no throws clause.
        Disposable disposable;
        try {
            disposable = disposableCreator.call();
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        }

        skuHandler.disposables.add(disposable);
    }

    /**
     * The disposable already exists here, so if the look handler is null the IllegalStateException
     * is thrown while that work keeps running unregistered.
     */
    public static void registerLookDisposable(Disposable disposable) {
        addLookDisposable(
                () -> disposable
        );
    }

    /**
     * Same contract as addSkuDisposable but for the look handler: the handler check runs before
     * the creator is called.
     */
    public static void addLookDisposable(Callable<Disposable> disposableCreator) {
        LookHandler lookHandler = MakeupLib.getLookHandler();
        if (lookHandler == null) {
            throw new IllegalStateException("LookHandler is null. SDK might be released.");
        }

        Disposable disposable;
        try {
            disposable = disposableCreator.call();
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        }

        lookHandler.disposables.add(disposable);
    }

    /**
     * Downloads a look missing from local storage: queries its metadata, picks the matching entry,
     * validates it with checkLookStatus and hands it to downloadLookSingle, calling
     * session.checkCancelled() before the query and again in each stage.
     */
    @NonNull
    private static SingleSource<YMKPrimitiveData.Look> downloadLook(@NonNull final String lookGuid,
                                                                    @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                                    @NonNull final CacheStrategy cacheStrategy,
                                                                    @NonNull final DownloadSession session) {
        session.checkCancelled();

        return fetchLookList(lookGuid)
                .map(looks -> {
                    session.checkCancelled();
                    // Deleted entries are skipped, and only an entry with exactly the requested
                    // guid is accepted.
                    for (MakeupItemMetadata look : looks) {
                        if (!MakeupItemMetadata.isDeleted(look) && look.getGuid().equals(lookGuid)) {
                            return checkLookStatus(look);
                        }
                    }
                    // Reached when the query returns no live entry for the guid, including an
                    // empty list.
                    throw new LookNotFoundException("No guid matched!");
                })
                .flatMap(look -> {
                    session.checkCancelled();
                    return downloadLookSingle(look, callback, cacheStrategy, session);
                });
    }

    /**
     * Starts the actual look download with progress forwarded to the callback on the main thread.
     * On success it saves the modified date that the update-first strategy compares with, then
     * emits the look re-read from the local template data.
     */
    @NonNull
    private static Single<YMKPrimitiveData.Look> downloadLookSingle(@NonNull final MakeupItemMetadata look,
                                                                    @NonNull final MakeupCam.DownloadAndApplyCallback callback,
                                                                    @NonNull final CacheStrategy cacheStrategy,
                                                                    @NonNull final DownloadSession session) {
        session.checkCancelled();

        return LookDownloader.forMetadata(look)
                .cacheStrategy(cacheStrategy)
                .session(session)
                .build()
                .download(progress -> AppContext.runOnMainThread(() -> callback.downloadProgress(progress.getValue())), null)
                .onErrorResumeNext(
                        LookDownloadErrorResumer.create()
                )
                .doOnSuccess(
                        result -> LookHandler.saveModifiedDate(look)
                )
                .map(
                        result -> TemplateUtils.getLook(look.getGuid())
                );
    }

    /**
     * Maps the look's status code to an exception: 1 gives LookNotFoundException, 2 gives
     * LookNotSupportedException, and any other code with an empty download URL gives
     * LookNotFoundException; otherwise the same object is returned.
     */
    public static MakeupItemMetadata checkLookStatus(MakeupItemMetadata look) {
        if (look.getStatusCode() == 1) {
            throw new LookNotFoundException("lookGuid=" + look.getGuid());
        } else if (look.getStatusCode() == 2) {
            throw new LookNotSupportedException("lookGuid=" + look.getGuid());
        } else if (TextUtils.isEmpty(look.getDownloadUrl().toString())) {
            throw new LookNotFoundException("Empty URI. lookGuid=" + look.getGuid() + ", statusCode=" + look.getStatusCode());
        }
        return look;
    }

    /**
     * An empty guid fails the Single before any network query; otherwise the metadata for that one
     * guid is queried.
     */
    @NonNull
    private static Single<List<MakeupItemMetadata>> fetchLookList(String lookGuid) {
        if (TextUtils.isEmpty(lookGuid)) {
            return Single.error(new IllegalArgumentException("Empty look guid."));
        }
        return new LookMetadataQuery(Collections.singletonList(lookGuid)).query();
    }

    /**
     * Entry point for one SKU: a SKU with a local database row is checked for downloaded files, a
     * SKU without one is downloaded. Reads the database synchronously, hence the worker-thread
     * requirement.
     */
    @WorkerThread
    public static Single<SkuMetadata> downloadSku(@NonNull final String skuGuid,
                                                         @NonNull final CacheStrategy cacheStrategy,
                                                         @NonNull final DownloadSession session,
                                                         @NonNull final NetworkTaskManager.TaskPriority priority,
                                                         @Nullable final Consumer<Double> progressListener) {
        MakeupLib.checkInitialized();

        SkuMetadata localMetadata = SkuDao.get(YmkDatabase.getReadableDatabase2(), skuGuid);
        // A local row alone does not mean the files are present; useDownloadedSku checks that
        // before any strategy applies.
        if (localMetadata != null) {
            Log.debug("ApplyEffectUtility", "[useSkuOrDownloadIt] Check sku download state. skuGuid=" + skuGuid);
            return useDownloadedSku(skuGuid, localMetadata, cacheStrategy, session, priority, progressListener);
        }

        Log.debug("ApplyEffectUtility", "[useSkuOrDownloadIt] Start download. skuGuid=" + skuGuid);
        return downloadSkuWithFallback(skuGuid, session, priority, progressListener);
    }

    /**
     * Resolves whether the local SKU is downloaded and passes the answer on, unchanged, to
     * useDownloadedSkuResult.
     */
    private static Single<SkuMetadata> useDownloadedSku(@NonNull final String skuGuid,
                                                        SkuMetadata localMetadata,
                                                        @NonNull final CacheStrategy cacheStrategy,
                                                        @NonNull final DownloadSession session,
                                                        @NonNull final NetworkTaskManager.TaskPriority priority,
                                                        @Nullable Consumer<Double> progressListener) {
        return SkuManager.getInstance().queryDownloaded(localMetadata)
                .flatMap(downloaded -> useDownloadedSkuResult(skuGuid, cacheStrategy, session, progressListener, priority, downloaded));
    }

    /**
     * Applies the cache strategy to a SKU whose download state is known. A downloaded SKU is
     * returned as is (CACHE_FIRST), refreshed from the server (UPDATE_FIRST) or returned at once
     * with a background refresh registered (CACHE_FIRST_THEN_UPDATE); a SKU not downloaded is
     * always fetched.
     */
    static SingleSource<SkuMetadata> useDownloadedSkuResult(@NonNull String skuGuid,
                                                            @NonNull CacheStrategy cacheStrategy,
                                                            @NonNull DownloadSession session,
                                                            @Nullable Consumer<Double> progressListener,
                                                            @NonNull NetworkTaskManager.TaskPriority priority,
                                                            Optional<SkuMetadata> downloadedMetadata) {
        if (downloadedMetadata.isPresent()) {
            Log.debug("ApplyEffectUtility", "[useSkuOrDownloadIt] Sku downloaded. skuGuid=" + skuGuid);
            Log.debug("ApplyEffectUtility", "[useSkuOrDownloadIt] CacheStrategy is " + cacheStrategy);

            switch (cacheStrategy) {
                case CACHE_FIRST:
                    return Single.just(downloadedMetadata.get());
                case UPDATE_FIRST:
                    return downloadIfSkuUpdated(downloadedMetadata.get(), session, progressListener);
                case CACHE_FIRST_THEN_UPDATE:
                    // The background refresh's outcome is only logged; the caller already has the
                    // local metadata.
                    addSkuDisposable(
                            () -> CacheFirstThenUpdateHelper.downloadThenUpdateOnNextSdkInit(downloadedMetadata.get(), session)
                                    .subscribe(
                                            metadata -> Log.debug("ApplyEffectUtility",
                                                    "downloadThenUpdateOnNextSdkInit task done, guid=" + downloadedMetadata.get().getGuid()),
                                            e -> Log.warn("ApplyEffectUtility",
                                                    "downloadThenUpdateOnNextSdkInit failed, guid=" + downloadedMetadata.get().getGuid())
                                    )
                    );
                    return Single.just(downloadedMetadata.get());
            }

            // Reached only for a strategy constant without a case above.
            throw new IllegalArgumentException("Unknown strategy=" + cacheStrategy);
        }

        // Strategy does not matter when nothing is downloaded: every strategy downloads here.
        Log.debug("ApplyEffectUtility", "[useSkuOrDownloadIt] Start download. skuGuid=" + skuGuid);
        return downloadSkuWithFallback(skuGuid, session, priority, progressListener);
    }

    /**
     * Fetches one SKU's metadata from the server and fails when the server does not return that
     * guid.
     */
    static Single<SkuMetadata> fetchSkuMetadata(String skuGuid) {
        return fetchSkuMetadataMap(Collections.singleton(skuGuid))
                .map(
                        metadataMap -> getSkuMetadataOrThrow(skuGuid, metadataMap)
                );
    }

    /**
     * The raw Map type lets this take the map from fetchSkuMetadataMap; both an empty map and a
     * missing entry throw a plain Exception naming the guid.
     */
    static SkuMetadata getSkuMetadataOrThrow(String skuGuid, Map metadataMap) throws Exception {
        if (metadataMap.isEmpty() || metadataMap.get(skuGuid) == null) {
            throw new Exception("get metadata from server failed, guid=" + skuGuid);
        }

        return (SkuMetadata) metadataMap.get(skuGuid);
    }

    /**
     * Queries the server with caching off, so local cached metadata is never reused here. Results
     * are flattened and collected by guid; when a guid appears twice, the later entry replaces the
     * earlier one.
     */
    static Single<Map<String, SkuMetadata>> fetchSkuMetadataMap(Collection<String> skuGuid) {
        return SkuManager.getInstance()
                .query(skuGuid, new SkuManager.QueryOptions.Builder()
                        .priority(NetworkTaskManager.TaskPriority.NORMAL)
                        .cacheEnabled(false)
                        .build())
                .flattenAsObservable(SkuQueryResultFlattener.create())
                .collectInto(new ConcurrentHashMap<>(), (map, metadata) -> map.put(metadata.getGuid(), metadata));
    }

    /**
     * Update-first path for a downloaded SKU: fetches fresh metadata, lets saveSkusToDb mark the
     * local copy outdated when the server's is newer, then always goes through
     * downloadSkuWithFallback at NORMAL priority, whatever priority the caller gave.
     */
    private static SingleSource<SkuMetadata> downloadIfSkuUpdated(final SkuMetadata localMetadata,
                                                                  @NonNull final DownloadSession session,
                                                                  @Nullable final Consumer<Double> progressListener) {
        Log.debug("ApplyEffectUtility", "downloadIfSkuUpdated start.");
        return fetchSkuMetadata(localMetadata.getGuid())
                .flatMap(
                        metadata -> {
                            // Must run before the download so an outdated local copy is already
                            // marked and its files deleted.
                            saveSkusToDb(Collections.singleton(metadata));
                            return downloadSkuWithFallback(metadata.getGuid(), session,
                                    NetworkTaskManager.TaskPriority.NORMAL, progressListener);
                        }
                );
    }

    private static Single<SkuMetadata> downloadSkuWithFallback(@NonNull final String skuGuid,
                                                               @NonNull final DownloadSession session,
                                                               @NonNull final NetworkTaskManager.TaskPriority priority,
                                                               @Nullable final Consumer<Double> progressListener) {
        // Errors from either download method are mapped by SkuDownloadErrorResumer.
        return downloadSkuByMethod(skuGuid, session, priority, progressListener)
                .onErrorResumeNext(SkuDownloadErrorResumer.create());
    }

    /**
     * Chooses the download path from the configured method. An empty guid fails before any work;
     * an unknown method throws IllegalArgumentException after the switch.
     */
    @NonNull
    private static Single<SkuMetadata> downloadSkuByMethod(final String skuGuid,
                                                           @NonNull final DownloadSession session,
                                                           @NonNull final NetworkTaskManager.TaskPriority priority,
                                                           @Nullable final Consumer<Double> progressListener) {
        if (TextUtils.isEmpty(skuGuid)) {
            return Single.error(new IllegalArgumentException("Empty sku guid."));
        }

        switch (MakeupLib.configuration.skuDownloadMethod) {
            case PROTOCOL:
                return downloadSkuByProtocol(skuGuid, session, priority, progressListener);
            // The DEFAULT path reports progress as (metadata, fraction) pairs, so the Double
            // listener is wrapped to take only the fraction; a null listener stays null.
            case DEFAULT:
                return downloadSkuList(
                        Collections.singletonList(skuGuid),
                        session,
                        priority,
                        (progressListener == null) ? null : pair -> progressListener.accept(pair.second)
                )
                        .map(
                                results -> {
                                    // Only one guid was requested, so the first result is the
                                    // SKU's; a failed result is rethrown as the stream error.
                                    SkuResult<String> result = results.get(0);
                                    if (!result.isSuccess()) {
                                        throw SneakyThrow.propagate(result.getError());
                                    }
                                    // The result value is a key for SkuManager.getMetadata, which
                                    // supplies the emitted metadata.
                                    return SkuManager.getInstance().getMetadata(result.getValue());
                                }
                        );
        }

        throw new IllegalArgumentException("[downloadSku] Invalid method, MakeupLib.configuration.skuDownloadMethod="
                + MakeupLib.configuration.skuDownloadMethod);
    }

    /**
     * Downloads a SKU's components in parallel on SKU_SCHEDULER and stores them in the database
     * only after every component is done, then emits the SKU's metadata from the bundle.
     */
    private static Single<SkuMetadata> downloadSkuByProtocol(final String skuGuid, DownloadSession session, NetworkTaskManager.TaskPriority priority, Consumer<Double> progressListener) {
        Log.debug("ApplyEffectUtility", "[downloadSkuByProtocolMethod] id=" + skuGuid);

        return Observable
                .defer(() -> {
                    // Progress 0 is reported at subscription time, because it sits inside
                    // Observable.defer.
                    if (progressListener != null) {
                        progressListener.accept(0.0);
                    }
                    return fetchSkuObservable(Collections.singleton(skuGuid));
                })
                .toList()
                .flatMap(
                        metadataList -> {
                            Log.debug("ApplyEffectUtility", "[downloadSkuByProtocolMethod] metadataList.size=" + metadataList.size());
                            SkuDownloadBundle bundle = SkuDownloadBundle.from(metadataList);
                            // A SKU with no components skips the download step and goes straight
                            // to insertion.
                            if (bundle.components.isEmpty()) {
                                return Single.just(bundle);
                            }
                            // Progress is completed components over the total: 4 components report
                            // 0.25, 0.5, 0.75 and 1.0 in completion order.
                            double total = bundle.components.size();
                            return Observable.fromIterable(bundle.components)
                                    .flatMapSingle(component -> IdSystemDataHelper
                                            .download(Collections.singleton(component), skuGuid, priority, session)
                                            .subscribeOn(SKU_SCHEDULER))
                                    .collectInto(new AtomicInteger(0), (finished, result) -> {
                                        // Rx calls this collector serially, so the counter is only
                                        // incremented from one thread at a time.
                                        double done = finished.incrementAndGet();
                                        if (progressListener != null) {
                                            progressListener.accept(done / total);
                                        }
                                    })
                                    .map(finished -> bundle);
                        }
                )
                .map(
                        bundle -> {
                            Log.debug("ApplyEffectUtility", "[downloadSkuByProtocolMethod] insertToDb id=" + skuGuid);
                            bundle.insertToDb();
                            return bundle.getMetadata(skuGuid);
                        }
                );
    }

    /**
     * Downloads each SKU of the query one by one and replaces its database row after the download
     * succeeds. Results are listed in completion order, not in the order of skuGuids.
     */
    private static Single<List<SkuResult<String>>> downloadSkuList(@NonNull final Collection<String> skuGuids,
                                                                   @NonNull final DownloadSession session,
                                                                   @NonNull final NetworkTaskManager.TaskPriority priority,
                                                                   @Nullable final Consumer<Pair<SkuMetadata, Double>> progressListener) {
        return fetchSkuObservable(skuGuids)
                .flatMap(metadata -> SkuManager.getInstance()
                        .download(Collections.singleton(metadata),
                                new SkuManager.QueryOptions.Builder().priority(priority).build(),
                                false, session, progressListener)
                        .map(result -> {
                            // Delete then insert inside one transaction, so readers never see the
                            // SKU without a row.
                            SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
                            SqlUtils.runInTransaction(db, () -> {
                                SkuDao.delete(db, metadata.getGuid());
                                SkuDao.insert(db, metadata.getGuid(), metadata);
                            });
                            return result;
                        }))
                .toList();
    }

    /**
     * Turns a SkuManager query into a stream of metadata: a successful result emits each entry, a
     * failed one becomes the stream error.
     */
    private static Observable<SkuMetadata> fetchSkuObservable(Collection<String> skuGuids) {
        return SkuManager.getInstance()
                .query(skuGuids, new SkuManager.QueryOptions.Builder().priority(NetworkTaskManager.TaskPriority.NORMAL).build())
                .flatMapObservable(result -> result.isSuccess()
                        ? Observable.fromIterable(result.getValue())
                        : Observable.<SkuMetadata>error(result.getError()));
    }

    /**
     * Runs generateSkuUpdate for all given SKUs inside one write transaction.
     */
    static void saveSkusToDb(Iterable<SkuMetadata> skus) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        SqlUtils.runInTransaction(
                db,
                () -> generateSkuUpdate(skus, db)
        );
    }

    /**
     * For each fetched SKU that also has a local row, compares timestamps; SKUs without a local
     * row are skipped.
     */
    static void generateSkuUpdate(Iterable metadataSet, SQLiteDatabase db) {
        for (SkuMetadata fetchedMetadata : (Iterable<SkuMetadata>) metadataSet) {
            SkuMetadata localMetadata = SkuDao.get(db, fetchedMetadata.getGuid());

            if (localMetadata == null) {
                continue;
            }

            // Local 100 against fetched 150 marks the local copy outdated and deletes its
            // downloaded files; equal timestamps leave it untouched.
            if (localMetadata.getLastModified() < fetchedMetadata.getLastModified()) {
                // The local sku is older than the fetched one.
                SkuManager.getInstance().markOutdated(localMetadata, true);
                DownloadedItems.delete(localMetadata.getGuid());
            }
        }
    }

    /**
     * Same as generateApplySkuInfoWithIntensities with no intensity overrides.
     */
    static ApplyEffectInfo generateApplySkuInfo(String skuSetGuid, String skuGuid, String skuItemGuid,
                                                String subItemGuid, String subSubItemGuid, SkuMetadata metadata) {
        return generateApplySkuInfoWithIntensities(skuSetGuid, skuGuid, skuItemGuid, subItemGuid, subSubItemGuid,
                metadata, Collections.emptyList());
    }

    /**
     * Builds the ApplyEffectInfo for a SKU selection. Must run on a worker thread because the
     * helpers read the database synchronously.
     */
    @WorkerThread
    static ApplyEffectInfo generateApplySkuInfoWithIntensities(String skuSetGuid, String skuGuid, String skuItemGuid,
                                                               String subItemGuid, String subSubItemGuid,
                                                               SkuMetadata metadata, @NonNull List<Integer> intensities) {
        MakeupLib.checkInitialized();
        // Under the eye-shadow V1 format, subItemGuid moves into the sub-sub slot and the sub slot
        // becomes "": inputs (item, A, B) are resolved as (item, "", A), and B is dropped.
        if (MakeupLib.isEyeShadowV1()
                && SkuBeautyMode.FeatureType.EYE_SHADOW.toString().equalsIgnoreCase(metadata.getFeatureType())) {
            Log.debug("ApplyEffectUtility", "[generateApplySkuInfo] use eye-shadow V1 format");
            return generateApplySkuInfoInternal(skuSetGuid, skuGuid, skuItemGuid, "", subItemGuid, metadata, intensities);
        }
        return generateApplySkuInfoInternal(skuSetGuid, skuGuid, skuItemGuid, subItemGuid, subSubItemGuid, metadata, intensities);
    }

    /**
     * Builds an info for a SKU set: the set's colors with the caller's intensities applied, and
     * every other id left empty.
     */
    private static ApplyEffectInfo generateApplySkuInfoForSkuSetInternal(BeautyMode beautyMode, String skuSetGuid,
                                                                         SkuMetadata metadata, List<Integer> intensities) {
        Log.debug("ApplyEffectUtility",
                "[generateApplySkuInfoForSkuSetInternal] Use sku set. beautyMode=" + beautyMode + ", skuSetGuid=" + skuSetGuid);
        List<YMKPrimitiveData.Color> colors = getSkuSetColors(beautyMode, skuSetGuid);
        // getSkuSetColors has already applied the stored intensities; the caller's list is applied
        // on top of them here.
        TemplateConsts.Intensities.apply(colors, intensities, getDefaultIntensity(beautyMode));
        return new ApplyEffectInfo(metadata, beautyMode, skuSetGuid, colors);
    }

    /**
     * Builds the colors of a SKU set from the color references of its first hair-dye pattern: for
     * each reference it takes the referenced palette color, sets its color intensity and collects
     * the reference's intensity.
     */
    public static List<YMKPrimitiveData.Color> getSkuSetColors(BeautyMode beautyMode, String skuSetGuid) {
        SupportedPattern.Metadata metadata = Checks.notNull(getHairDyePattern(skuSetGuid).getMetadata());
        ImmutableList.Builder<YMKPrimitiveData.Color> builder = new ImmutableList.Builder<>();
        List<Integer> intensities = new ArrayList<>();
        for (SupportedPattern.ColorReference colorRef : metadata.colorReferences) {
            List<YMKPrimitiveData.Color> paletteColors = PanelDataCenter.getColors(TemplateUtils.getPalette(colorRef.paletteGuid));
            int colorIndex = colorRef.getPaletteColorIndex();
            // An index outside the palette throws: with a 5-color palette, indexes 0 to 4 are
            // accepted and 5 fails.
            if (colorIndex < 0 || colorIndex >= paletteColors.size()) {
                throw new IllegalArgumentException("color index out of bounds, skuSetGuid=" + skuSetGuid
                        + ", colorRef.paletteGuid=" + colorRef.paletteGuid + ", colors.size()=" + paletteColors.size()
                        + ", colorRef.getPaletteColorIndex()=" + colorRef.getPaletteColorIndex());
            }
            YMKPrimitiveData.Color color = paletteColors.get(colorIndex);
            // The color object is changed in place before it goes into the list.
            color.setColorIntensity(colorRef.getColorIntensity());
            builder.add(color);
            intensities.add(colorRef.getIntensity());
        }
        ImmutableList<YMKPrimitiveData.Color> colors = builder.build();
        // The collected intensities are applied in reference order, with the mode's default for
        // colors they do not cover.
        TemplateConsts.Intensities.apply(colors, intensities, getDefaultIntensity(beautyMode));
        return colors;
    }

    /**
     * Resolves the palette and pattern for a SKU selection and builds its ApplyEffectInfo. SKU
     * sets and sub-palette modes go to their own builders; other modes use the mapped ids and,
     * when they are unusable, fallback ids from the database, failing only when the fallback is
     * unusable too.
     */
    private static ApplyEffectInfo generateApplySkuInfoInternal(String skuSetGuid, String skuGuid, String skuItemGuid,
                                                                String subItemGuid, String subSubItemGuid,
                                                                SkuMetadata metadata, @NonNull List<Integer> intensities) {
        BeautyMode beautyMode = TemplateMapping.toBeautyMode(metadata.getFeatureType());
        // A SKU set guid takes precedence over every per-SKU id.
        if (SkuSetHelper.isSkuSet(skuSetGuid)) {
            return generateApplySkuInfoForSkuSetInternal(beautyMode, skuSetGuid, metadata, intensities);
        }
        int defaultIntensity = getDefaultIntensity(beautyMode);
        // These three modes are keyed by palette, sub-palette and pattern, so they skip the two-id
        // lookup below.
        switch (beautyMode) {
            case FACE_CONTOUR:
            case EYE_SHADOW:
            case LIP_LINER:
                return generateSubPaletteApplySkuInfo(beautyMode, skuGuid, skuItemGuid, subItemGuid, subSubItemGuid,
                        metadata, intensities, defaultIntensity);
            default:
                break;
        }

        String paletteGuid = TemplateMapping.getPaletteGuid(metadata.getFeatureType(), skuItemGuid, subItemGuid);
        String patternGuid = TemplateMapping.getPatternGuid(metadata.getFeatureType(), skuItemGuid, subItemGuid);
        // Pattern-based modes pick the pattern first and derive the palette from it; other modes
        // do the opposite.
        boolean patternBased = TemplateMapping.isPatternBased(beautyMode);
        if (isMissingItem(beautyMode, patternGuid, paletteGuid)) {
            Log.debug("ApplyEffectUtility",
                    "[generateApplySkuInfo] Invalid sku parameter. Try to find first item. beautyMode="
                            + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid
                            + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid);
            // The mapped pattern is kept when present; only the missing piece is filled from
            // subItemGuid or the first stored entry.
            if (patternBased) {
                if (TextUtils.isEmpty(patternGuid)) {
                    patternGuid = defaultPaletteGuid(beautyMode, metadata);
                }
                if (!TextUtils.isEmpty(subItemGuid)) {
                    paletteGuid = subItemGuid;
                } else {
                    paletteGuid = getFirstPatternGuid(patternGuid);
                }
            } else {
                // Mirror of the branch above: the palette falls back to defaultItemGuid, and the
                // pattern to subItemGuid or defaultPatternGuid.
                if (TextUtils.isEmpty(paletteGuid)) {
                    paletteGuid = defaultItemGuid(beautyMode, metadata);
                }
                if (!TextUtils.isEmpty(subItemGuid)) {
                    patternGuid = subItemGuid;
                } else {
                    patternGuid = defaultPatternGuid(beautyMode, paletteGuid);
                }
            }
            // The fallback ids are checked again; if they are still unusable the call fails
            // instead of applying nothing.
            if (isMissingItem(beautyMode, patternGuid, paletteGuid)) {
                throw new IllegalArgumentException("[generateApplySkuInfo] Invalid sku parameter. No item can be applied. beautyMode="
                        + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid
                        + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid);
            }
        }
        // The outgoing item ids follow the mode's keying: a pattern-based mode reports pattern as
        // skuItemGuid and palette as subItemGuid, other modes the reverse.
        String finalSkuItemGuid = patternBased ? patternGuid : paletteGuid;
        String finalSubItemGuid = patternBased ? paletteGuid : patternGuid;
        Log.debug("ApplyEffectUtility",
                "[generateApplySkuInfo] Usable IDs : beautyMode=" + beautyMode + ", skuGuid=" + skuGuid
                        + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid + ", subSubItemGuid=" + subSubItemGuid
                        + ", finalSkuItemGuid=" + finalSkuItemGuid + ", finalSubItemGuid=" + finalSubItemGuid);
        List<YMKPrimitiveData.Color> colors = PanelDataCenter.getColors(TemplateUtils.getPalette(paletteGuid));
        // Only the default intensity is passed as preset; the preset radius values are the
        // builder's defaults.
        TemplateParams params = buildTemplateParams(patternGuid, paletteGuid,
                new TemplateParams.Builder().intensity(defaultIntensity).build());
        int radiusIntensity = params.getRadiusIntensity();
        // Stored intensities are applied first with the mode default for gaps, then the caller's
        // intensities override them.
        TemplateConsts.Intensities.apply(colors, params.getIntensities(), defaultIntensity);
        TemplateConsts.Intensities.override(colors, intensities);
        Log.debug("ApplyEffectUtility",
                new StringBuilder().append("[generateApplySkuInfo] Start apply. beautyMode:").append(beautyMode)
                        .append(", skuSetGuid:").append(skuSetGuid).append(", skuGuid:").append(skuGuid).append(", patternGuid:")
                        .append(patternGuid).append(", paletteGuid:").append(paletteGuid).append(", intensity:")
                        .append(CollectionUtils.isEmpty(colors) ? "N/A"
                                : (Object) Integer.valueOf(colors.get(0).getIntensity())).append(",radiusIntensity:").append(radiusIntensity)
                        .toString());
        // The sub-sub slot is always "" for these modes.
        return new ApplyEffectInfo(metadata, beautyMode, skuGuid, paletteGuid, patternGuid, finalSkuItemGuid,
                finalSubItemGuid, "", colors, radiusIntensity);
    }

    /**
     * Eye shadow starts at intensity 0; every other mode uses CameraManager's default.
     */
    private static int getDefaultIntensity(BeautyMode beautyMode) {
        if (beautyMode == BeautyMode.EYE_SHADOW) {
            return 0;
        }
        return CameraManager.getDefaultIntensity(beautyMode);
    }

    /**
     * Resolves palette, sub-palette key and pattern for modes keyed by all three: skuItemGuid is
     * the palette, subItemGuid the sub-palette key and subSubItemGuid the pattern. Missing pieces
     * are filled from stored pattern/palette pairs, and any piece still empty makes the call
     * throw.
     */
    private static ApplyEffectInfo generateSubPaletteApplySkuInfo(BeautyMode beautyMode, String skuGuid, String skuItemGuid,
                                                                  String subItemGuid, String subSubItemGuid, SkuMetadata metadata,
                                                                  List<Integer> intensities, int defaultIntensity) {
        String paletteGuid = skuItemGuid;
        String patternGuid = subSubItemGuid;
        String subPaletteGuid = subItemGuid;
        Log.debug("ApplyEffectUtility",
                "[generateSubPaletteApplySkuInfo] Input sku parameters. Try to find first item. beautyMode=" + beautyMode
                        + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid
                        + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" + subSubItemGuid + ", paletteGuid=" + skuItemGuid
                        + ", intensities" + intensities);
        // A missing palette falls back to defaultItemGuid, which may still return "".
        if (TextUtils.isEmpty(skuItemGuid)) {
            paletteGuid = defaultItemGuid(beautyMode, metadata);
        }
        if (!TextUtils.isEmpty(paletteGuid)) {
            List<PatternPaletteInfo> infos;
            // With no sub-palette key given, one is derived from a stored pair's color index;
            // joinPatternKey turns palette "P" with indexes [0, 2] into "P_0_2".
            if (TextUtils.isEmpty(subItemGuid)) {
                if (TextUtils.isEmpty(subSubItemGuid)) {
                    // With neither sub-palette nor pattern given, the first info of the palette's
                    // query supplies the sub-palette key and is reused below to pick the pattern.
                    infos = PatternPaletteDao.queryInfos(YmkDatabase.getReadableDatabase2(), paletteGuid, "1");
                    if (!CollectionUtils.isEmpty(infos)) {
                        subPaletteGuid = toPatternKey(paletteGuid, infos.get(0).getColorIndex());
                    }
                } else {
                    // With a pattern given, the key comes from that exact palette/pattern pair; no
                    // pair leaves the sub-palette empty and the call throws below.
                    PatternPaletteInfo info = PatternPaletteDao.find(YmkDatabase.getReadableDatabase2(), paletteGuid, subSubItemGuid).orNull();
                    if (info != null) {
                        subPaletteGuid = toPatternKey(paletteGuid, info.getColorIndex());
                    }
                    infos = null;
                }
            } else {
                infos = null;
            }
            // A pattern is looked up only when none was given and a sub-palette key exists.
            if (TextUtils.isEmpty(subSubItemGuid) && !TextUtils.isEmpty(subPaletteGuid)) {
                if (infos == null) {
                    // When no infos were fetched above, they are queried by the key's color
                    // indexes, so "P_0_2" becomes the list "0, 2".
                    String colorIds = joinWithComma(paletteGuid, subPaletteGuid);
                    infos = PatternPaletteDao.queryInfosByColors(YmkDatabase.getReadableDatabase2(), paletteGuid, colorIds, "1");
                }
                if (!CollectionUtils.isEmpty(infos)) {
                    patternGuid = infos.get(0).getPatternGuid();
                }
            }
        }
        // All three ids must be set by now, whether given or derived.
        if (TextUtils.isEmpty(paletteGuid) || TextUtils.isEmpty(subPaletteGuid) || TextUtils.isEmpty(patternGuid)) {
            throw new IllegalArgumentException("[generateSubPaletteApplySkuInfo] Fallback sku parameters. No item can be applied. beautyMode="
                    + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subPaletteGuid
                    + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid);
        }
        // Radius intensity is 0 for these modes, and the pattern also fills the sub-sub slot.
        List<YMKPrimitiveData.Color> colors = getSubPaletteColors(patternGuid, paletteGuid, subPaletteGuid, intensities, defaultIntensity);
        return new ApplyEffectInfo(metadata, beautyMode, skuGuid, paletteGuid, patternGuid, paletteGuid, subPaletteGuid,
                patternGuid, colors, 0);
    }

    @NonNull
    static List<YMKPrimitiveData.Color> getSubPaletteColors(String patternGuid, String paletteGuid, String subPaletteGuid,
                                                            List<Integer> intensities, int defaultIntensity) {
        // Takes the palette's colors and applies per-color intensities chosen by
        // getSubPaletteIntensities, with the default for colors it does not cover.
        List<YMKPrimitiveData.Color> colors = PanelDataCenter.getColors(TemplateUtils.getPalette(paletteGuid));
        TemplateConsts.Intensities.apply(colors,
                getSubPaletteIntensities(patternGuid, paletteGuid, subPaletteGuid, colors.size(), intensities, defaultIntensity),
                defaultIntensity);
        return colors;
    }

    @NonNull
    private static List<Integer> getSubPaletteIntensities(String patternGuid, String paletteGuid, String subPaletteGuid,
                                                          int colorCount, List<Integer> intensities, int defaultIntensity) {
        // With no stored pair for the key, an empty list is returned and every color keeps the
        // default intensity.
        PatternPaletteInfo info = getPatternPaletteInfo(YmkDatabase.getReadableDatabase2(), patternGuid, paletteGuid, subPaletteGuid);
        if (info != null) {
            List<Integer> result = new ArrayList<>(colorCount);
            Log.debug("ApplyEffectUtility",
                    "[getSubPaletteIntensities] colorIndex=[" + info.getColorIndex() + "] colorIntensities=["
                            + info.getColorIntensities() + "]");
            // Color i takes the caller's intensity at its position in the color index list, then
            // the stored intensity, then the default. With indexes [1, 3], caller [70], stored
            // [40, 50] and 4 colors the result is [default, 70, default, 50].
            List<Integer> colorIndexList = info.getColorIndexList();
            List<Integer> storedIntensities = info.getIntensityList();
            // Without an index list, positions match colors one to one: caller value first, stored
            // value next, default last.
            if (colorIndexList.isEmpty()) {
                for (int i = 0; i < colorCount; i++) {
                    result.add(i < intensities.size() ? intensities.get(i).intValue()
                            : i < storedIntensities.size() ? storedIntensities.get(i).intValue() : defaultIntensity);
                }
            } else {
                for (int i = 0; i < colorCount; i++) {
                    int intensity;
                    if (colorIndexList.contains(i)) {
                        int position = colorIndexList.indexOf(i);
                        if (position >= 0 && position < intensities.size()) {
                            intensity = intensities.get(position);
                        } else if (position >= 0 && position < storedIntensities.size()) {
                            intensity = storedIntensities.get(position);
                        } else {
                            intensity = defaultIntensity;
                        }
                    } else {
                        intensity = defaultIntensity;
                    }
                    result.add(intensity);
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Keeps the SKUs' metadata at hand for applying them (SkuManager's memory).
     */
    static void cacheMetadata(Collection<SkuMetadata> metadataList) {
        SkuManager.getInstance().cacheMetadata(metadataList);
    }

    /**
     * The SKU is being replaced: effects cached as coming from it are dropped.
     */
    public static void invalidateSku(String skuGuid) {
        SkuEffectCache.invalidate(skuGuid);
    }

    /**
     * The live database was deleted (it was corrupt): what memory keeps about downloaded SKUs and
     * the effects built from them no longer matches it, so it is dropped. SkuManager reloads it
     * from the new database on next use.
     */
    public static void reset() {
        SkuManager.getInstance().reset();
        SkuEffectCache.clear();
    }

    public static void deleteDownloadedItem(String guid) {
        DownloadedItems.delete(guid);
    }

    public static void releaseHandlers() {
        SkuHandler.releaseAll();
        LookHandler.releaseAll();
    }

    /**
     * Everything needed to apply one SKU selection, with its ids, colors and radius intensity
     * fixed at construction, plus a release flag and a replaceable list of edit records that may
     * be used from several threads.
     */
    public static class ApplyEffectInfo {
        /**
         * Volatile so a release marked on one thread is seen by any other thread that checks
         * isReleased.
         */
        private volatile boolean released;

        /**
         * Synchronized list; setDataEdits and getDataEdits also lock it so a replacement and a
         * snapshot never interleave.
         */
        private final List<EditRecord> dataEdits =
                Collections.synchronizedList(new ArrayList<EditRecord>());

        private final SkuMetadata skuMetadata;
        private final BeautyMode beautyMode;
        private final String skuSetGuid;
        private final String skuGuid;
        private final String paletteGuid;
        private final String patternGuid;
        private final String skuItemGuid;
        private final String subItemGuid;
        private final String subSubItemGuid;
        /**
         * Held by reference, not copied: getColors returns this same list, and changes to it reach
         * every holder of this info.
         */
        private final List<YMKPrimitiveData.Color> colors;
        private final int radiusIntensity;

        ApplyEffectInfo(SkuMetadata skuMetadata,
                        BeautyMode beautyMode,
                        String skuSetGuid,
                        String skuGuid,
                        String paletteGuid,
                        String patternGuid,
                        String skuItemGuid,
                        String subItemGuid,
                        String subSubItemGuid,
                        List<YMKPrimitiveData.Color> colors,
                        int radiusIntensity) {
            this.skuMetadata = skuMetadata;
            this.beautyMode = beautyMode;
            this.skuSetGuid = skuSetGuid;
            this.skuGuid = skuGuid;
            this.paletteGuid = paletteGuid;
            this.patternGuid = patternGuid;
            this.skuItemGuid = skuItemGuid;
            this.subItemGuid = subItemGuid;
            this.subSubItemGuid = subSubItemGuid;
            this.colors = colors;
            this.radiusIntensity = radiusIntensity;
        }

        /**
         * SKU-set form: every per-SKU id is "" and radius intensity is 0.
         */
        ApplyEffectInfo(SkuMetadata skuMetadata,
                        BeautyMode beautyMode,
                        String skuSetGuid,
                        List<YMKPrimitiveData.Color> colors) {
            this(skuMetadata, beautyMode, skuSetGuid, "", "", "", "", "", "", colors, 0);
        }

        /**
         * Single-SKU form: skuSetGuid is "".
         */
        ApplyEffectInfo(SkuMetadata skuMetadata,
                        BeautyMode beautyMode,
                        String skuGuid,
                        String paletteGuid,
                        String patternGuid,
                        String skuItemGuid,
                        String subItemGuid,
                        String subSubItemGuid,
                        List<YMKPrimitiveData.Color> colors,
                        int radiusIntensity) {
            this(skuMetadata, beautyMode, "", skuGuid, paletteGuid, patternGuid, skuItemGuid, subItemGuid, subSubItemGuid, colors, radiusIntensity);
        }

        public boolean isReleased() {
            return released;
        }

        public void markReleased() {
            this.released = true;
        }

        public SkuMetadata getSkuMetadata() {
            return skuMetadata;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getSkuSetGuid() {
            return skuSetGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getSkuItemGuid() {
            return skuItemGuid;
        }

        public String getSubItemGuid() {
            return subItemGuid;
        }

        public List<YMKPrimitiveData.Color> getColors() {
            return colors;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public int getRadiusIntensity() {
            return radiusIntensity;
        }

        /**
         * Clears and refills under the list's lock, so a concurrent getDataEdits sees either the
         * old records or the new ones.
         */
        public void setDataEdits(List<EditRecord> dataEdits) {
            synchronized (this.dataEdits) {
                this.dataEdits.clear();
                this.dataEdits.addAll(dataEdits);
            }
        }

        /**
         * Returns an immutable snapshot, so callers can iterate without holding the lock.
         */
        public List<EditRecord> getDataEdits() {
            synchronized (dataEdits) {
                return ImmutableList.copyOf(dataEdits);
            }
        }
    }

    /**
     * Copies mask curve values into the builder: each value comes from the stored pattern/palette
     * attributes unless it equals its sentinel, in which case the first template mask of skuGuid
     * supplies it.
     */
    static void fillMaskParameters(ApplyEffectCtrl.SkuParams.Builder skuParams, String skuGuid, String maskGuid) {
        PatternPaletteInfo.Attributes mask = PatternPaletteDao.getAttributes(YmkDatabase.getReadableDatabase2(), skuGuid, maskGuid);

        YMKPrimitiveData.Mask templateInfo = (YMKPrimitiveData.Mask) TemplateUtils.getMasks(skuGuid).get(0);

        // Sentinel -1000 selects the template value: stored aliasCurve0x -1000 with template 35
        // gives 35, while a stored 12 is kept.
        int aliasCurve0x = (mask.getAliasCurve0x() != -1000) ? mask.getAliasCurve0x() : templateInfo.getAliasCurve0x();
        int aliasCurve0y = (mask.getAliasCurve0y() != -1000) ? mask.getAliasCurve0y() : templateInfo.getAliasCurve0y();
        int aliasCurve1x = (mask.getAliasCurve1x() != -1000) ? mask.getAliasCurve1x() : templateInfo.getAliasCurve1x();
        int aliasCurve1y = (mask.getAliasCurve1y() != -1000) ? mask.getAliasCurve1y() : templateInfo.getAliasCurve1y();
        // This field alone uses -1 as its sentinel.
        int aliasCurve2y = (mask.getAliasCurve2y() != -1) ? mask.getAliasCurve2y() : templateInfo.getAliasCurve2y();
        int smoothCurve0x = (mask.getSmoothCurve0x() != -1000) ? mask.getSmoothCurve0x() : templateInfo.getSmoothCurve0x();
        int smoothCurve0y = (mask.getSmoothCurve0y() != -1000) ? mask.getSmoothCurve0y() : templateInfo.getSmoothCurve0y();

        skuParams.aliasCurve0x(aliasCurve0x)
                .aliasCurve0y(aliasCurve0y)
                .aliasCurve1x(aliasCurve1x)
                .aliasCurve1y(aliasCurve1y)
                .aliasCurve2y(aliasCurve2y)
                .smoothCurve0x(smoothCurve0x)
                .smoothCurve0y(smoothCurve0y);
    }

    /**
     * Fills hair-dye parameters. An empty or "N/A" skuGuid applies one color keyed by effectGuid
     * with the first color's intensities; otherwise the SKU's hair-dye pattern supplies one guid
     * and color intensity per reference, with intensities taken from colors.
     */
    static void fillHairDyeParameters(ApplyEffectCtrl.SkuParams.Builder skuParams, String skuGuid, String effectGuid, List<YMKPrimitiveData.Color> colors) {
        if (CollectionUtils.isEmpty(colors)) {
            throw new IllegalArgumentException("[fillHairDyeParameters] color is empty!");
        }

        if (TextUtils.isEmpty(skuGuid) || "N/A".equals(skuGuid)) {
            int intensity = colors.get(0).getIntensity();
            int colorIntensity = colors.get(0).getColorIntensity();
            skuParams.colorGuids(Collections.singletonList(effectGuid))
                    .intensities(Collections.singletonList(intensity))
                    .colorIntensities(Collections.singletonList(colorIntensity));
        } else {
            SupportedPattern pattern = getHairDyePattern(skuGuid);
            SupportedPattern.Metadata metadata = Checks.notNull(pattern.getMetadata());
            float alphaBlendMin = metadata.getAlphaBlendMin();
            float alphaBlendMax = metadata.getAlphaBlendMax();
            // Lists.transform returns views computed on access; the color guids and color
            // intensities come from the references, while the intensities come from the given
            // colors.
            skuParams.colorGuids(Lists.transform(metadata.colorReferences, colorRef -> Checks.notNull(colorRef).getGuid()))
                    .intensities(Lists.transform(colors, color -> Checks.notNull(color).getIntensity()))
                    .colorIntensities(Lists.transform(metadata.colorReferences, colorRef -> Checks.notNull(colorRef).getColorIntensity()))
                    .alphaBlendMin(alphaBlendMin).alphaBlendMax(alphaBlendMax);
        }
    }

    /**
     * Returns the first hair-dye pattern of a SKU or SKU set after checking it has metadata and at
     * least one color reference; every failure throws IllegalArgumentException, with messages
     * naming fillHairDyeParameters even when getSkuSetColors is the caller.
     */
    static SupportedPattern getHairDyePattern(String skuGuid) {
        List<SupportedPattern> supportedPatterns = PanelDataCenter.SkuSetData.getHairDyePatterns(skuGuid);
        if (CollectionUtils.isEmpty(supportedPatterns)) {
            throw new IllegalArgumentException("[fillHairDyeParameters] supportedPatterns is empty!");
        }

        SupportedPattern pattern = supportedPatterns.get(0);
        SupportedPattern.Metadata metadata = pattern.getMetadata();
        if (metadata == null) {
            throw new IllegalArgumentException("[fillHairDyeParameters] metadata is null!");
        }

        if (CollectionUtils.isEmpty(metadata.colorReferences)) {
            throw new IllegalArgumentException("[fillHairDyeParameters] colorReferences is empty!");
        }
        return pattern;
    }

    @Nullable
    private static PatternPaletteInfo getPatternPaletteInfo(SQLiteDatabase db,
                                                            String patternGuid,
                                                            String paletteGuid,
                                                            String subPaletteGuid) {
        // Strips the "palette_" prefix from the key, so palette "P" with key "P_0_2" leaves "0_2";
        // a remaining "-1" means no color ids.
        String usableSubPaletteGuid = subPaletteGuid.replace(paletteGuid + "_", "");
        if ("-1".equals(usableSubPaletteGuid.trim())) {
            usableSubPaletteGuid = "";
        }

        String normalizedColorIdList;
        try {
            // Empty parts are dropped and each id is normalized, giving a ", "-joined list for the
            // database lookup; any failure returns null instead of throwing.
            normalizedColorIdList = FluentIterable.from(usableSubPaletteGuid.split("_"))
                    .filter(StringPredicates.notEmpty())
                    .transform(ColorIdNormalizer.create())
                    .join(Joiner.on(", "));
        } catch (Throwable e) {
            Log.error("ApplyEffectUtility", "[getPatternPaletteInfo] failed.", e);
            return null;
        }

        // May return null when no row matches the palette, pattern and color list.
        return PatternPaletteDao.findInfo(db, paletteGuid, patternGuid, normalizedColorIdList);
    }

    @NonNull
    static List<Integer> extractPaletteColorIndexes(String paletteGuid, String subPaletteGuid) {
        // Turns key "P_1_3" for palette "P" into [1, 3]; an empty remainder or any non-numeric
        // part gives an empty list.
        String usableSubPaletteGuid = subPaletteGuid.replace(paletteGuid + "_", "");
        try {
            return FluentIterable.from(usableSubPaletteGuid.split("_"))
                    .transform(value -> Integer.parseInt(Checks.notNull(value).trim()))
                    .toList();
        } catch (Throwable e) {
            Log.error("ApplyEffectUtility", "[extractPaletteColorIndexes] failed", e);
            return Collections.emptyList();
        }
    }

    /**
     * Sets per-color intensities and builds the highlight and contour parameters of a face-contour
     * pattern. The pattern's position decides which parts exist, and stored color indexes, or
     * defaults derived from that position, map each part to a color.
     */
    static void fillFaceContourParameters(ApplyEffectCtrl.SkuParams.Builder skuParams, String skuSetGuid, String skuGuid, String patternGuid, String paletteGuid, String subPaletteGuid, List<YMKPrimitiveData.Color> colors, ItemSubType i, boolean isCamera, List<Integer> intensities) {
        Log.debug("ApplyEffectUtility", "[fillFaceContourParameters] skuGuid=" + skuGuid + " patternGuid=" + patternGuid + " paletteGuid" + paletteGuid + " subPaletteGuid=" + subPaletteGuid + " itemSubType=" + i.getName() + " colorSize=" + colors.size());
        if (CollectionUtils.isEmpty(colors))
            throw new IllegalArgumentException("[fillFaceContourParameters] color is empty");

        // The pattern must be in the database, because its position decides which parts are built.
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();

        final PatternTemplate pattern = PatternDao.get(db, patternGuid);
        if (pattern == null) {
            throw new IllegalArgumentException("[fillFaceContourParameters] pattern is not in database, guid=" + patternGuid);
        }

        // Stored color indexes for this key; without a stored row the list stays empty and is
        // rebuilt from the position below.
        PatternPaletteInfo info = getPatternPaletteInfo(db, patternGuid, paletteGuid, subPaletteGuid);
        List<Integer> colorIndexList = Collections.emptyList();
        if (info != null) {
            colorIndexList = info.getColorIndexList();
        }

        boolean withHighlight = TemplateConsts.PatternPosition.HIGHLIGHT.matches(pattern.getPosition());
        boolean withContour = TemplateConsts.PatternPosition.CONTOUR.matches(pattern.getPosition());
        // Without stored indexes, highlight takes color 0 and contour the next one: both parts
        // give [0, 1], contour alone gives [0].
        if (colorIndexList.isEmpty()) {
            Log.debug("ApplyEffectUtility", "[fillFaceContourParameters] colorIndexList is empty");
            colorIndexList = new LinkedList<>();
            if (withHighlight) {
                colorIndexList.add(colorIndexList.size());
            }
            if (withContour) {
                colorIndexList.add(colorIndexList.size());
            }
        }
        Log.debug("ApplyEffectUtility", "[fillFaceContourParameters] colors.size()=" + colors.size() + ", intensities.size()=" + intensities.size() + ", colorIndexList=" + colorIndexList);
        // Intensity ii goes to color colorIndexList[ii]; pairs out of range are logged and skipped
        // instead of throwing.
        for (int ii = 0; ii < colorIndexList.size(); ii++) {
            int index = colorIndexList.get(ii);
            if (index >= 0 && index < colors.size() && ii < intensities.size()) {
                colors.get(index).setIntensity(intensities.get(ii));
            } else {
                Log.warn("ApplyEffectUtility", "[fillFaceContourParameters] colorIndex=" + index + "colors.size()=" + colors.size() + ", intensityIndex=" + ii + ", intensities.size()=" + intensities.size());
            }
        }

        Log.debug("ApplyEffectUtility", "[fillFaceContourParameters] pattern withHighlight=" + withHighlight + " withContour=" + withContour);

        // Outside the camera, when the face-contour model is ready, parts this pattern does not
        // define keep FaceContourDefaults; in camera mode they stay null.
        boolean nnReady = !isCamera && CameraManager.getInstance().isModelReady(BeautyMode.FACE_CONTOUR);
        FaceContourEffect.Parameter highlightParam = nnReady ? FaceContourDefaults.highlight() : null;
        FaceContourEffect.Parameter contourParam = nnReady ? FaceContourDefaults.contour() : null;

        // Both parts need two indexes; with both positions but one index, the highlight-only
        // branch runs instead.
        if (colorIndexList.size() >= 2 && withHighlight && withContour) {
            int hColorIndex = colorIndexList.get(0);
            int cColorIndex = colorIndexList.get(1);

            highlightParam = new FaceContourEffect.Parameter(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, i, 0, hColorIndex);
            contourParam = new FaceContourEffect.Parameter(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, i, 1, cColorIndex);
        } else if (withHighlight) {
            int hColorIndex = colorIndexList.get(0);

            highlightParam = new FaceContourEffect.Parameter(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, i, 0, hColorIndex);
        } else if (withContour) {
            int cColorIndex = colorIndexList.get(0);

            contourParam = new FaceContourEffect.Parameter(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, i, 0, cColorIndex);
        } else {
            // 不處理高亮、陰影之外的狀況
            throw new IllegalArgumentException("[fillFaceContourParameters] itemSubType=" + i.getName() + " is not supported");
        }

        // Either parameter may be null here, for example the contour of a highlight-only pattern
        // in camera mode.
        skuParams.highlight(highlightParam).contour(contourParam);
    }

    /**
     * Turns key "P_0_2" for palette "P" into "0, 2"; split always yields at least one element, so
     * trimming the last ", " never goes below zero.
     */
    private static String joinWithComma(String paletteGuid, String subPaletteGuid) {
        String[] values = subPaletteGuid.replace(paletteGuid + "_", "").split("_");
        StringBuilder sb = new StringBuilder(values.length * 3);
        for (String colorIndex : values) {
            sb.append(colorIndex).append(", ");
        }
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    /**
     * Splits a comma-separated list of color indexes, trims and parses each, and joins them behind
     * the palette: "P" with "0, 2" yields "P_" followed by the parsed values joined by
     * underscores.
     */
    static String toPatternKey(String paletteGuid, String intensities) {
        return joinPatternKey(
                paletteGuid,
                Lists.transform(
                        Arrays.asList(intensities.split(",")),
                        value -> TemplateConsts.parseColorIndex(Checks.notNull(value).trim())
                )
        );
    }

    private static String toSingleIntensityPatternKey(String paletteGuid, int intensity) {
        return joinPatternKey(paletteGuid, Collections.singletonList(intensity));
    }

    /**
     * Joins palette and values with underscores: ("P", [0, 2]) gives "P_0_2" and an empty list
     * gives "P_".
     */
    private static String joinPatternKey(String paletteGuid, List<Integer> intensities) {
        StringBuilder sb = new StringBuilder(intensities.size() * 2);
        for (Integer i : intensities) {
            sb.append(i).append("_");
        }
        if (!intensities.isEmpty()) {
            sb.setLength(sb.length() - 1);
        }

        return paletteGuid + "_" + sb;
    }

    /**
     * Maps each look effect's key (EffectParams.keyOf) to the sub-palette key of its pattern and
     * first palette, built from the stored color indexes as generateSubPaletteApplySkuInfo does.
     * Effects with no stored pattern/palette pair are left out.
     */
    static void fillSkuGuids(Map<String, String> skuGuids, List<YMKPrimitiveData.LookEffect> effects) {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        for (YMKPrimitiveData.LookEffect effect : effects) {
            List<String> palettes = effect.getPaletteGuids();
            // A look effect without palettes is looked up with "", so it gets an entry only if
            // such a pair is stored.
            String paletteGuid = CollectionUtils.isEmpty(palettes) ? "" : palettes.get(0);
            PatternPaletteInfo info = PatternPaletteDao.find(db, paletteGuid, effect.getPatternGuid()).orNull();
            if (info != null) {
                skuGuids.put(ApplyEffectCtrl.EffectParams.keyOf(effect), toPatternKey(paletteGuid, info.getColorIndex()));
            }
        }
    }

    /**
     * Maps each look entry's guid to its palette_index key: the entries are taken as palette
     * colors picked by their pattern (mask index = order) and keyed by mapPatternKeys.
     */
    public static void collectMaskIds(Map<String, String> maskIds, List<YMKPrimitiveData.EffectEntry> entries) {
        List<YMKPrimitiveData.PatternInfo> patternData = new ArrayList<>(entries.size());
        for (YMKPrimitiveData.EffectEntry entry : entries) {
            patternData.add(new YMKPrimitiveData.PatternInfo(entry.getGuid(), entry.getPatternId(), entry.getPaletteId(),
                    entry.getColorIndex(), entry.getMaskIndex()));
        }
        mapPatternKeys(maskIds, patternData);
    }

    /**
     * Writes one shared palette key per entry. One entry gets a key from its own color index, none
     * writes nothing, and several get a joint key only when all share pattern and palette;
     * otherwise the map is left unchanged.
     */
    public static void mapPatternKeys(Map<String, String> patternKeyMap, List<YMKPrimitiveData.PatternInfo> patternData) {
        if (patternData.size() == 1) {
            final YMKPrimitiveData.PatternInfo a = patternData.get(0);
            patternKeyMap.put(a.getGuid(), toSingleIntensityPatternKey(a.getPaletteGuid(), a.getColorIndex()));
            return;
        }

        if (patternData.size() < 2) {
            return;
        }
        final YMKPrimitiveData.PatternInfo iter = patternData.iterator().next();

        // Check if all the parameters are the same except intensity
        boolean useIntensityList = true;
        // Any entry with a different pattern or palette than the first stops the scan, and nothing
        // is written.
        for (YMKPrimitiveData.PatternInfo pattern : patternData) {
            if (!iter.getPatternGuid().equals(pattern.getPatternGuid()) ||
                    !iter.getPaletteGuid().equals(pattern.getPaletteGuid())) {
                useIntensityList = false;
                break;
            }
        }

        if (!useIntensityList) {
            return;
        }
        // Sorts the caller's list in place by order, so color indexes join in order: orders 2 and
        // 1 with indexes 5 and 3 give "3,5".
        Collections.sort(patternData, (first, second) -> first.getOrder() - second.getOrder());

        StringBuilder intensities = new StringBuilder();
        for (YMKPrimitiveData.PatternInfo a : patternData) {
            intensities.append(a.getColorIndex())
                    .append(",");
        }

        // Remove last ","
        intensities.setLength(intensities.length() - 1);

        String key = toPatternKey(iter.getPaletteGuid(), intensities.toString());

        // Every entry gets the same key, so all of them resolve to one combined selection.
        for (YMKPrimitiveData.PatternInfo a : patternData) {
            patternKeyMap.put(a.getGuid(), key);
        }
    }

    /**
     * Fills lip-liner parameters from the palette's records, the pair's line attributes and the
     * pattern's line settings; the pattern and the pair for the key must both be stored, or
     * IllegalArgumentException is thrown.
     */
    static void fillLipLinerParameters(ApplyEffectCtrl.SkuParams.Builder skuParams, String patternGuid, String paletteGuid, String subPaletteGuid, List<YMKPrimitiveData.Color> colors) {
        List<PaletteRecord> recordList = PaletteRecordDao.query(YmkDatabase.getReadableDatabase2(), paletteGuid);

        PatternPaletteInfo.Attributes info = TemplateUtils.getAttributes(patternGuid, paletteGuid);

        // A pattern without line data sets thickness, smoothness and feather to 0 below.
        YMKPrimitiveData.Line lineInfo = TemplateUtils.getLine(patternGuid);

        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        final PatternTemplate pattern = PatternDao.get(db, patternGuid);
        if (pattern == null) {
            throw new IllegalArgumentException("[fillLipLinerParameters] pattern is not in database, patternGuid=" + patternGuid);
        }

        PatternPaletteInfo patternPaletteInfo = getPatternPaletteInfo(db, patternGuid, paletteGuid, subPaletteGuid);
        if (patternPaletteInfo == null) {
            throw new IllegalArgumentException("[fillLipLinerParameters] PatternPaletteInfo is not in database, patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid + ", subPaletteGuid" + subPaletteGuid);
        }
        List<Integer> colorIndexList = patternPaletteInfo.getColorIndexList();

        // The first stored color index chooses the liner color, 0 when the pair lists none.
        int colorIndex = !colorIndexList.isEmpty() ? colorIndexList.get(0) : 0;

        LipLinerEffect.Liner lipLiner = new LipLinerEffect.Liner(patternGuid, paletteGuid, subPaletteGuid, colorIndex, pattern.getPosition(), colors);

        skuParams.lipLinerRecord(LipLinerEffect.transformRecords(recordList, records -> ((PaletteRecord) records.get(0)).getGuid()))
                .lineThickness(info.getLineThickness())
                .lineSmoothness(info.getLineSmoothness())
                .thickness(lineInfo != null ? lineInfo.getThickness() : 0)
                .smoothness(lineInfo != null ? lineInfo.getSmoothness() : 0)
                .feather(lineInfo != null ? lineInfo.getFeather() : 0)
                .lipLiners(Collections.singletonList(lipLiner));
    }

    /**
     * Lists the product ids for a SKU set: first the set itself, then one per SKU pair with its
     * own set and SKU guid. ThreadChecks enforces the worker thread because PanelDataCenter is
     * read synchronously.
     */
    @WorkerThread
    static List<ProductID> getProductIds(MakeupEffectID makeupEffectId) {
        ThreadChecks.ensureWorkerThread();
        ImmutableList.Builder<ProductID> builder = ImmutableList.builder();
        builder.add(new ProductID(MakeupEffectID.builder(makeupEffectId.getType()).setSkuSetGuid(makeupEffectId.getSkuSetGuid()).build()));
        for (Pair skuPair : PanelDataCenter.SkuSetData.getSkuPairs(makeupEffectId.getSkuSetGuid())) {
            SkuSetItem sku = (SkuSetItem) skuPair.first;
            builder.add(new ProductID(MakeupEffectID.builder(makeupEffectId.getType()).setSkuSetGuid(sku.getSkuSetGuid()).setSkuGuid(sku.getSkuGuid()).build()));
        }
        return builder.build();
    }

    /**
     * Resolves every SKU of the given sets. Each SKU runs on Schedulers.io(), because
     * downloadSku reads the database synchronously and its future is resolved there. The
     * list follows completion order, and one failure fails it all.
     */
    static Single<List<SkuMetadata>> downloadSkuSets(@NonNull List<String> skuSetIds, @NonNull CacheStrategy cacheStrategy, @NonNull DownloadSession session, @NonNull NetworkTaskManager.TaskPriority priority, boolean filterByCameraMode) {
        Log.debug("ApplyEffectUtility", "[downloadSkuSets] start");
        Observable<String> relatedSkuGuidObservable;

        // Each strategy only decides where the SKU guids come from; every guid then goes through
        // downloadSku with the same strategy, so CACHE_FIRST_THEN_UPDATE also refreshes each
        // downloaded SKU in the background.
        switch (cacheStrategy) {
            case CACHE_FIRST:
                Log.debug("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST");
                relatedSkuGuidObservable = handleSkuSetCacheFirst(skuSetIds, filterByCameraMode, false);
                break;

            case UPDATE_FIRST:
                Log.debug("ApplyEffectUtility", "[downloadSkuSets] UPDATE_FIRST");
                relatedSkuGuidObservable = transformToRelatedSkuGuidObservable(
                        SkuSetHelper.download(skuSetIds, filterByCameraMode)
                );
                break;

            case CACHE_FIRST_THEN_UPDATE:
                Log.debug("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST_THEN_UPDATE");
                relatedSkuGuidObservable = handleSkuSetCacheFirst(skuSetIds, filterByCameraMode, true);
                break;

            default:
                throw new IllegalArgumentException("[downloadSkuSets] Unsupported strategy=" + cacheStrategy);
        }

        // Each guid is resolved through a blocking future on the io scheduler, and downloadSku
        // gets no progress listener.
        return relatedSkuGuidObservable
                .flatMapSingle(
                        skuGuid -> Single.fromCallable(() -> downloadSku(skuGuid, cacheStrategy, session, priority, null).toFuture())
                                .map(SkuFutureResolver.create())
                                .subscribeOn(Schedulers.io())
                )
                .doFinally(
                        () -> Log.debug("ApplyEffectUtility", "[downloadSkuSets] end")
                )
                .observeOn(Schedulers.io())
                .toList();
    }

    /**
     * Emits the SKU guids of the requested sets: cached sets give their SKUs from panel data,
     * while missing sets are downloaded. With thenUpdate the cached sets are also refreshed in the
     * background, registered with the SKU handler.
     */
    private static Observable<String> handleSkuSetCacheFirst(@NonNull List<String> skuSetIds, boolean filterByCameraMode, boolean thenUpdate) {
        Log.debug("ApplyEffectUtility", "[handleSkuSetCacheFirst] start, skuSetIds=" + skuSetIds + " thenUpdate=" + thenUpdate);
        return queryKeyedSkuSets(skuSetIds)
                .flatMapObservable(
                        keyedSkuSets -> {
                            List<String> missingSkuSetIds = keyedSkuSets.second;
                            Collection<SkuSet> cachedSkuSets = keyedSkuSets.first;
                            // Built here but started only when merged below, after the background
                            // refresh is registered.
                            Single<List<SkuSetResult>> downloadTask = SkuSetHelper.download(missingSkuSetIds, filterByCameraMode);
                            Observable<String> cachedSkuGuids = Observable.fromIterable(cachedSkuSets)
                                    .flatMap(skuSet -> Observable.fromIterable(PanelDataCenter.SkuSetData.getSkus(skuSet.getGuid())))
                                    .map(SkuSetSkuGuidMapper.create());
                            if (thenUpdate) {
                                addSkuDisposable(() -> CacheFirstThenUpdateHelper.queryForCacheFirstThenUpdate(new ArrayList<>(cachedSkuSets))
                                        .subscribeOn(Schedulers.io())
                                        .doOnDispose(() -> Log.debug("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate disposed"))
                                        .subscribe(
                                                () -> Log.debug("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate done"),
                                                e -> Log.error("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate failed", e)
                                        ));
                            }
                            // Guids from downloads and cache are merged into one collection from
                            // SkuGuidCollectionSupplier and re-emitted one by one, so downstream
                            // sees them only after both sources finish.
                            return transformToRelatedSkuGuidObservable(downloadTask)
                                    .mergeWith(cachedSkuGuids)
                                    .toList(SkuGuidCollectionSupplier.create())
                                    .flattenAsObservable(Functions.identity())
                                    .doFinally(() -> Log.debug("ApplyEffectUtility", "[handleSkuSetCacheFirst] end"));
                        }
                );
    }

    /**
     * Flattens each downloaded set's SKUs into their guids; a failed set download fails the whole
     * stream.
     */
    private static Observable<String> transformToRelatedSkuGuidObservable(Single<List<SkuSetResult>> downloadSkuSetTask) {
        Log.debug("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] start");
        return downloadSkuSetTask
                .flattenAsObservable(Functions.identity())
                .flatMap(
                        result -> Observable.fromIterable(result.getSkus())
                )
                .map(
                        sku -> sku.skuGuid
                )
                .doFinally(
                        () -> Log.debug("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] end")
                );
    }

    /**
     * Splits the requested ids into sets known locally and ids missing from it: asking for [A, B]
     * when only A is stored gives ([A], [B]). Missing ids keep request order, and a duplicated
     * missing id appears twice.
     */
    private static Single<Pair<Collection<SkuSet>, List<String>>> queryKeyedSkuSets(List<String> skuSetIds) {
        return Single.defer(
                () -> PanelDataCenter.SkuSetData.query(skuSetIds)
        )
                .flattenAsObservable(Functions.identity())
                .collectInto(new ConcurrentHashMap<String, SkuSet>(), (map, skuSet) -> map.put(skuSet.getGuid(), skuSet))
                .map(
                        map -> {
                            ImmutableList<String> missingIds = FluentIterable.from(skuSetIds)
                                    .filter(id -> !map.containsKey(id))
                                    .toList();
                            return new Pair<>(map.values(), missingIds);
                        }
                );
    }

    /**
     * Resolves the metadata to apply for a setting: a SKU set comes from SkuSetHelper, a single
     * SKU needs a real guid, a local row and downloaded files. The first two SKU checks throw on
     * the calling thread instead of returning an error Single.
     */
    @WorkerThread
    static Single<SkuMetadata> getSkuSetMetadata(SKUSetting skuSetting) {
        MakeupLib.checkInitialized();

        String skuSetGuid = skuSetting.getSkuSetGuid();
        if (SkuSetHelper.isSkuSet(skuSetGuid)) {
            return Single.just(SkuSetHelper.getMetadata(skuSetGuid));
        }

        final String skuGuid = skuSetting.getSkuGuid();

        // "N/A" in any letter case counts as no SKU.
        if (TextUtils.isEmpty(skuGuid) || "N/A".equalsIgnoreCase(skuGuid)) {
            throw new NetworkManager.TemplateNotFoundException("Can't find sku=" + skuGuid);
        }

        SkuMetadata localMetadata = SkuDao.get(YmkDatabase.getReadableDatabase2(), skuGuid);
        if (localMetadata == null) {
            throw new NetworkManager.TemplateNotFoundException("Can't find sku=" + skuGuid);
        }

        return ensureSku(localMetadata);
    }

    /**
     * Thrown for unknown, deleted or URL-less looks; getErrorCode reports LOOK_NOT_FOUND.
     */
    public static final class LookNotFoundException extends RuntimeException implements ErrorCodeProvider {
        LookNotFoundException(String message) {
            super(message);
        }

        @Override
        public ErrorCode getErrorCode() {
            return ErrorCode.LOOK_NOT_FOUND;
        }
    }

    /**
     * Thrown by checkLookStatus for status code 2; getErrorCode reports LOOK_NOT_SUPPORTED.
     */
    public static final class LookNotSupportedException extends RuntimeException implements ErrorCodeProvider {
        LookNotSupportedException(String message) {
            super(message);
        }

        @Override
        public ErrorCode getErrorCode() {
            return ErrorCode.LOOK_NOT_SUPPORTED;
        }
    }
}
