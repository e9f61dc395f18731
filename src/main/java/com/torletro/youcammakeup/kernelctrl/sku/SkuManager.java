package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuCacheDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuStatus;
import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.renvivel.mcsdk.internal.CancelableTask;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the SKUs: their metadata (synced from the server into the SkuCache table), their download
 * and install (three archives per SKU, unzipped into the SKU folder, the template parsed into the
 * template tables and the SKU recorded in SkuDao), and which SKUs are ready to use.
 *
 * Installs run one at a time on one thread, the most urgent first (SkuTask); downloads run on the
 * io scheduler.
 */
public final class SkuManager {
    private static final String TAG = "SkuManager";

    /**
     * Stands for "no SKU": returned when a lookup finds nothing. Compared by identity.
     */
    public static final SkuMetadata EMPTY_METADATA = new SkuMetadata.Builder("").build();
    /**
     * The SKU of effects that come from no SKU (built-in templates). Compared by identity.
     */
    public static final SkuMetadata DEFAULT_METADATA = new SkuMetadata.Builder("").build();
    /**
     * Stands for a SKU that is known but can't be used now (outside its dates). Compared by
     * identity.
     */
    public static final SkuMetadata UNAVAILABLE_METADATA = new SkuMetadata.Builder("").build();

    /**
     * Where metadata query results are handled (SkuQueryTask).
     */
    static final Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(2, NamedThreadFactory.create("SkuManager")));

    private static final Executor INSTALL_EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), NamedThreadFactory.create("SkuInstall"));

    private static volatile boolean dateRangeOverridden;

    private static final SkuManager INSTANCE = new SkuManager();

    /**
     * Secret SKU ids sent with tree queries, so the server also lists SKUs hidden from others.
     */
    final Collection<String> secretIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final Map<String, SkuMetadata> metadataCache = new ConcurrentHashMap<>();
    private final Set<String> readySkus = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> updatingSkus = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> outdatedSkus = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Object initLock = new Object();
    private volatile CompletableSubject ready = CompletableSubject.create();
    private volatile boolean initStarted;

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    // Types and dates

    /**
     * The server's SKU types, one per feature type, in FeatureType order.
     */
    public static List<String> getSkuTypes() {
        List<String> types = new ArrayList<>();
        for (SkuBeautyMode.FeatureType type : SkuBeautyMode.FeatureType.values()) {
            if (type != SkuBeautyMode.FeatureType.UNDEFINED) {
                types.add(type.toString());
            }
        }
        return types;
    }

    /**
     * The types whose SKU trees are queried; the same as getSkuTypes().
     */
    static List<String> getSkuTreeTypes() {
        return getSkuTypes();
    }

    public static List<String> getFeatureTypeNames() {
        return getSkuTypes();
    }

    /**
     * With the date range overridden, SKUs are used regardless of their start and end dates.
     */
    public static boolean isDateRangeOverridden() {
        return dateRangeOverridden;
    }

    public static void setDateRangeOverridden(boolean overridden) {
        dateRangeOverridden = overridden;
    }

    /**
     * True when now is outside the SKU's dates. A date of 0 means no limit on that side.
     */
    public static boolean isExpired(SkuMetadata metadata) {
        if (metadata == null || isDateRangeOverridden()) {
            return false;
        }
        long now = System.currentTimeMillis();
        long start = metadata.getStartDate();
        long end = metadata.getEndDate();
        return (start > 0L && now < start) || (end > 0L && now > end);
    }

    /**
     * True for real metadata, false for null and the placeholder constants.
     */
    public static boolean isValid(SkuMetadata metadata) {
        return metadata != null && metadata != EMPTY_METADATA && metadata != DEFAULT_METADATA
                && metadata != UNAVAILABLE_METADATA;
    }

    /**
     * True when the server's SKU status differs from the cached one: no cached list, another
     * number of types, or another last-modified time for some type.
     */
    public static boolean isSkuStatusChanged(List<SkuStatus> cached, List<SkuStatus> latest) {
        if (cached == null || latest == null) {
            return true;
        }
        if (cached.size() != latest.size()) {
            return true;
        }
        Map<String, Long> cachedTimes = new HashMap<>();
        for (SkuStatus status : cached) {
            cachedTimes.put(status.getType(), status.getLastModified());
        }
        for (SkuStatus status : latest) {
            Long time = cachedTimes.get(status.getType());
            if (time == null || time != status.getLastModified()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Initialization

    /**
     * Loads the installed SKUs (SkuDao rows whose folder is still there) and the cached metadata,
     * then reports ready. Runs once; later calls complete at once.
     */
    public Completable initFeatures() {
        return Completable.defer(() -> {
            synchronized (initLock) {
                if (initStarted) {
                    return ready.hide();
                }
                initStarted = true;
            }
            return Completable.fromAction(this::loadLocalState)
                    .doOnComplete(SkuCompleteAction.create(this))
                    .doOnError(e -> {
                        Log.d(TAG, "initFeatures failed", e);
                        CompletableSubject failed;
                        synchronized (initLock) {
                            initStarted = false;
                            failed = ready;
                            ready = CompletableSubject.create();
                        }
                        failed.onError(e);
                    });
        });
    }

    public Completable ensureInitialized() {
        return initFeatures();
    }

    /**
     * Completes once the manager has loaded its local state (see initFeatures); after a reset it
     * loads it again, on the io scheduler.
     */
    public Completable whenReady() {
        return Completable.defer(() -> initStarted ? ready.hide() : initFeatures().subscribeOn(Schedulers.io()));
    }

    /**
     * Makes sure the local state is loaded before SKUs of the mode are listed.
     */
    public Single<BeautyMode> prepare(BeautyMode mode) {
        return ensureInitialized().toSingleDefault(mode);
    }

    private void loadLocalState() {
        Log.info(TAG, "load local sku state");
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        for (SkuMetadata metadata : SkuCacheDao.getAll(db)) {
            metadataCache.put(metadata.getGuid(), metadata);
        }
        for (SkuMetadata metadata : SkuDao.getAll(db)) {
            if (isInstalled(metadata.getGuid())) {
                readySkus.add(metadata.getGuid());
            }
        }
        Log.info(TAG, "local sku state loaded, ready=" + readySkus.size() + ", cached=" + metadataCache.size());
    }

    /**
     * End of initFeatures: everyone waiting on whenReady goes on.
     */
    void onInitialized() {
        ready.onComplete();
    }

    /**
     * Forgets the in-memory state; the next ensureInitialized loads it again.
     */
    public void reset() {
        synchronized (initLock) {
            metadataCache.clear();
            readySkus.clear();
            updatingSkus.clear();
            outdatedSkus.clear();
            initStarted = false;
            if (ready.hasComplete()) {
                ready = CompletableSubject.create();
            }
        }
    }

    /**
     * The server's data changed as a whole (language, status): the metadata kept in memory is
     * dropped and read again from the cache, which the query has just refreshed. Installed SKUs stay
     * until they are updated or deleted.
     */
    public void resetData() {
        metadataCache.clear();
    }

    // ---------------------------------------------------------------------------------------------
    // Metadata from the server

    /**
     * Metadata of every SKU of the given types, as the server's status names them (tree, then
     * metadata in chunks of 30). The cache is updated on the way; the result's value is the SKUs.
     * A failed query ends the Single with its error.
     */
    public static Single<SkuResult<Collection<SkuMetadata>>> fetchSkuMetadata(GetStatusResponse status, List<String> types) {
        return SkuQueryTask.create(status, types).queryMetadata()
                .map(result -> {
                    if (!result.isSuccess()) {
                        throw SneakyThrow.propagate(result.getError());
                    }
                    return result;
                });
    }

    /**
     * Metadata of the given SKUs from the server, only those with status OK.
     */
    public Single<SkuResult<Collection<SkuMetadata>>> query(Collection<String> skuGuids, QueryOptions options) {
        return createQueryTask(skuGuids, options, true).queryMetadata()
                .map(SkuResultTransformer.create(this));
    }

    /**
     * Metadata of the given SKUs whatever their status, so callers can tell found, missing and
     * unsupported SKUs apart. With persist the metadata is stored; with prefetchTemplates the SKUs
     * are downloaded too.
     */
    public Single<SkuResult<Collection<SkuMetadata>>> fetchMetadata(Collection<String> skuGuids, final QueryOptions options) {
        Single<SkuResult<Collection<SkuMetadata>>> result = createQueryTask(skuGuids, options, false).queryMetadata()
                .map(SkuResultTransformer.create(this));
        if (options.persist) {
            result = result.map(SkuResultHandler.create(this));
        }
        if (options.prefetchTemplates || options.prefetchImages) {
            result = result.flatMap(fetched -> {
                if (!fetched.isSuccess() || fetched.getValue() == null) {
                    return Single.just(fetched);
                }
                return download(new LinkedHashSet<>(fetched.getValue()), options, false, null, null)
                        .toList()
                        .map(ignored -> fetched);
            });
        }
        return result;
    }

    private SkuQueryTask createQueryTask(Collection<String> skuGuids, QueryOptions options, boolean onlySupported) {
        return new SkuQueryTask(new SkuQueryTask.SkuQueryConfig.SkuQueryConfigBuilder()
                .setGuids(ImmutableList.copyOf(skuGuids))
                .setPriority(options.priority)
                .setUseCache(options.cacheEnabled)
                .setBrandId(BrandMode.getBrandId())
                .setSecretIds(ImmutableList.copyOf(secretIds))
                .setFailOnNotFound(onlySupported)
                .setFailOnNotSupported(onlySupported)
                .setOnlySupported(onlySupported)
                .build());
    }

    /**
     * Keeps the metadata of a successful query in memory; the result passes unchanged.
     */
    SkuResult<Collection<SkuMetadata>> transformResult(SkuResult<Collection<SkuMetadata>> result) {
        if (result.isSuccess() && result.getValue() != null) {
            for (SkuMetadata metadata : result.getValue()) {
                if (metadata.getStatus() == SkuMetadata.StatusCode.OK) {
                    metadataCache.put(metadata.getGuid(), metadata);
                }
            }
        }
        return result;
    }

    /**
     * Stores the metadata of a successful query (persist); the result passes unchanged.
     */
    SkuResult<Collection<SkuMetadata>> handleResult(SkuResult<Collection<SkuMetadata>> result) {
        if (result.isSuccess() && result.getValue() != null) {
            List<SkuMetadata> found = new ArrayList<>();
            for (SkuMetadata metadata : result.getValue()) {
                if (metadata.getStatus() == SkuMetadata.StatusCode.OK) {
                    found.add(metadata);
                }
            }
            updateMetadata(found, false);
        }
        return result;
    }

    /**
     * Stores the metadata. Installed SKUs older than their new metadata are marked outdated (and
     * their files deleted), so they are downloaded again. With replaceAll the list is the whole
     * catalogue: cached SKUs missing from it are marked deleted.
     */
    public void updateMetadata(Collection<SkuMetadata> metadataList, boolean replaceAll) {
        Log.info(TAG, "updateMetadata size=" + metadataList.size() + ", replaceAll=" + replaceAll);
        SQLiteDatabase db = YmkDatabase.getReadableDatabase2();
        for (SkuMetadata metadata : metadataList) {
            SkuMetadata local = SkuDao.get(db, metadata.getGuid());
            if (local != null && local.getLastModified() < metadata.getLastModified()) {
                markOutdated(local, true);
            }
        }
        if (replaceAll) {
            Set<String> latest = new HashSet<>();
            for (SkuMetadata metadata : metadataList) {
                latest.add(metadata.getGuid());
            }
            List<String> retired = new ArrayList<>();
            for (String guid : SkuCache.getCachedGuids()) {
                if (!latest.contains(guid)) {
                    retired.add(guid);
                }
            }
            if (!retired.isEmpty()) {
                markAsDeleted(ImmutableList.copyOf(retired));
            }
        }
        SkuCache.put(metadataList);
        for (SkuMetadata metadata : metadataList) {
            metadataCache.put(metadata.getGuid(), metadata);
        }
    }

    /**
     * Keeps the metadata in memory for the lookups below (nothing is stored).
     */
    public void cacheMetadata(Collection<SkuMetadata> metadataList) {
        for (SkuMetadata metadata : metadataList) {
            metadataCache.put(metadata.getGuid(), metadata);
        }
    }

    /**
     * Records the SKU guids the server's tree lists for one type: with replace, cached SKUs of the
     * type that the tree no longer lists are marked deleted.
     */
    public void updateSkuTree(Collection<String> skuGuids, String type, boolean replace) {
        if (!replace) {
            return;
        }
        Set<String> listed = new HashSet<>(skuGuids);
        List<String> retired = new ArrayList<>();
        for (SkuMetadata metadata : SkuCache.getByType(type)) {
            if (!listed.contains(metadata.getGuid())) {
                retired.add(metadata.getGuid());
            }
        }
        if (!retired.isEmpty()) {
            markAsDeleted(ImmutableList.copyOf(retired));
        }
    }

    /**
     * Marks the SKUs deleted in the metadata cache; they are no longer listed.
     */
    static void markAsDeleted(ImmutableList<String> skuGuids) {
        Log.info(TAG, "markAsDeleted " + skuGuids);
        SkuCacheDao.markAsDeleted(YmkDatabase.getWritableDatabase2(), skuGuids);
        for (String guid : skuGuids) {
            INSTANCE.metadataCache.remove(guid);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Local lookups

    /**
     * The SKUs of a type, valid now, in name order; only those whose sub type is one of subTypes
     * (all when subTypes is empty). includeDeleted also lists SKUs the server has retired.
     */
    public List<SkuMetadata> getSkuMetadataList(String featureType, boolean includeDeleted, ItemSubType[] subTypes) {
        BeautyMode mode = BeautyMode.valueOfSkuFeatureType(featureType);
        Set<ItemSubType> wanted = new HashSet<>();
        if (subTypes != null) {
            Collections.addAll(wanted, subTypes);
        }
        List<SkuMetadata> result = new ArrayList<>();
        Collection<SkuMetadata> all = SkuCacheDao.getSkusByType(YmkDatabase.getReadableDatabase2(), featureType,
                System.currentTimeMillis(), includeDeleted);
        for (SkuMetadata metadata : all) {
            if (wanted.isEmpty() || wanted.contains(ItemSubType.of(mode, metadata.getSubType()))) {
                result.add(metadata);
            }
        }
        Collections.sort(result, SkuFeatureComparator.create(mode.getFeatureType()));
        return result;
    }

    /**
     * The SKU's metadata (memory, then cache, then installed SKUs), or EMPTY_METADATA.
     */
    public SkuMetadata getMetadata(String skuGuid) {
        return getMetadata(skuGuid, false);
    }

    /**
     * The SKU's metadata; when there is none, DEFAULT_METADATA with useDefault, else
     * EMPTY_METADATA.
     */
    public SkuMetadata getMetadata(String skuGuid, boolean useDefault) {
        SkuMetadata metadata = lookUp(skuGuid);
        if (metadata != null) {
            return metadata;
        }
        return useDefault ? DEFAULT_METADATA : EMPTY_METADATA;
    }

    /**
     * The SKU of the mode that holds the item (palette or pattern guid), or DEFAULT_METADATA.
     */
    public SkuMetadata getMetadata(BeautyMode mode, String itemGuid) {
        return getMetadata(mode, itemGuid, Collections.<SkuMetadata>emptyList());
    }

    /**
     * The SKU of the mode that holds the item; else the first of fallbacks, else
     * DEFAULT_METADATA.
     */
    public SkuMetadata getMetadata(BeautyMode mode, String itemGuid, List<SkuMetadata> fallbacks) {
        SkuMetadata metadata = findByItem(mode, itemGuid, true);
        if (metadata != null) {
            return metadata;
        }
        return fallbacks == null || fallbacks.isEmpty() ? DEFAULT_METADATA : fallbacks.get(0);
    }

    public SkuMetadata getMetadataForPalette(BeautyMode mode, String paletteGuid, List<SkuMetadata> fallbacks) {
        return getMetadata(mode, paletteGuid, fallbacks);
    }

    /**
     * The SKU an effect of the mode with this pattern (or palette) belongs to.
     */
    public SkuMetadata getSku(BeautyMode mode, String itemGuid) {
        return getMetadata(mode, itemGuid);
    }

    /**
     * The SKU of the mode holding the item: EMPTY_METADATA when no SKU of the mode holds it,
     * UNAVAILABLE_METADATA when the SKU holding it is outside its dates.
     */
    public SkuMetadata findSkuMetadata(BeautyMode mode, String itemGuid) {
        SkuMetadata metadata = findByItem(mode, itemGuid, false);
        if (metadata == null) {
            return EMPTY_METADATA;
        }
        return isExpired(metadata) ? UNAVAILABLE_METADATA : metadata;
    }

    /**
     * The installed SKU's metadata, or null.
     */
    public SkuMetadata findMetadata(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return null;
        }
        return SkuDao.get(YmkDatabase.getReadableDatabase2(), skuGuid);
    }

    /**
     * The installed SKU's metadata, or null when it is not installed.
     */
    public SkuMetadata getSkuMetadata(String skuGuid) {
        return findMetadata(skuGuid);
    }

    /**
     * True when the SKU is installed and its files are there.
     */
    public boolean hasSku(String skuGuid) {
        return findMetadata(skuGuid) != null && isInstalled(skuGuid);
    }

    private SkuMetadata lookUp(String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return null;
        }
        SkuMetadata metadata = metadataCache.get(skuGuid);
        if (metadata == null) {
            metadata = SkuCache.get(skuGuid);
            if (metadata == null) {
                metadata = findMetadata(skuGuid);
            }
            if (metadata != null) {
                metadataCache.put(skuGuid, metadata);
            }
        }
        return metadata;
    }

    /**
     * Searches the SKUs of the mode's type for one with the item.
     */
    private SkuMetadata findByItem(BeautyMode mode, String itemGuid, boolean onlyValid) {
        if (mode == null || TextUtils.isEmpty(itemGuid)) {
            return null;
        }
        String type = mode.getFeatureType().toString();
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        for (SkuMetadata metadata : SkuCacheDao.getSkusByType(YmkDatabase.getReadableDatabase2(), type,
                System.currentTimeMillis(), !onlyValid)) {
            if (findItem(metadata, itemGuid) != null) {
                return metadata;
            }
        }
        if (!onlyValid) {
            return null;
        }
        for (SkuMetadata metadata : SkuDao.getAll(YmkDatabase.getReadableDatabase2())) {
            if (type.equalsIgnoreCase(metadata.getFeatureType()) && findItem(metadata, itemGuid) != null) {
                return metadata;
            }
        }
        return null;
    }

    private static SkuMetadata.Item findItem(SkuMetadata metadata, String itemGuid) {
        if (metadata == null || itemGuid == null) {
            return null;
        }
        for (SkuMetadata.Item item : metadata.getItems()) {
            if (item != null && itemGuid.equals(item.getGuid())) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Texts and pictures of a SKU

    public String getMenuThumbnail(String skuGuid) {
        return thumbnailOf(skuGuid);
    }

    public String getPopupMenuThumbnail(String skuGuid) {
        return thumbnailOf(skuGuid);
    }

    public String getPopupLookThumbnail(String skuGuid) {
        return thumbnailOf(skuGuid);
    }

    public String getRoomLogoThumbnail(String skuGuid) {
        return thumbnailOf(skuGuid);
    }

    public String getRoomLogoSquareThumbnail(String skuGuid) {
        return thumbnailOf(skuGuid);
    }

    public String getMenuText(String skuGuid) {
        SkuMetadata metadata = lookUp(skuGuid);
        return metadata != null ? metadata.getName() : null;
    }

    public String getPopupMenuText(String skuGuid) {
        SkuMetadata metadata = lookUp(skuGuid);
        return metadata != null ? metadata.getLongName() : null;
    }

    public String getLookText(String skuGuid) {
        SkuMetadata metadata = lookUp(skuGuid);
        return metadata != null ? metadata.getName() : null;
    }

    /**
     * The item's name (its description in the metadata), or null.
     */
    public String getName(String skuGuid, String itemGuid) {
        SkuMetadata.Item item = findItem(lookUp(skuGuid), itemGuid);
        return item != null ? item.getDescription() : null;
    }

    /**
     * The SKU's long name followed by the item's name, or null when the SKU is unknown.
     */
    public String getLongName(String skuGuid, String itemGuid) {
        SkuMetadata metadata = lookUp(skuGuid);
        if (metadata == null) {
            return null;
        }
        SkuMetadata.Item item = findItem(metadata, itemGuid);
        String longName = metadata.getLongName();
        if (item == null || TextUtils.isEmpty(item.getDescription())) {
            return longName;
        }
        return TextUtils.isEmpty(longName) ? item.getDescription() : longName + " " + item.getDescription();
    }

    /**
     * The item's thumbnail URL, resolved against the server domain, or null.
     */
    public String getThumbnailUrl(String skuGuid, String itemGuid) {
        SkuMetadata.Item item = findItem(lookUp(skuGuid), itemGuid);
        return item == null || TextUtils.isEmpty(item.getThumbnail()) ? null : NetworkManager.resolveUrl(item.getThumbnail());
    }

    private String thumbnailOf(String skuGuid) {
        SkuMetadata metadata = lookUp(skuGuid);
        return metadata == null || TextUtils.isEmpty(metadata.getThumbnail()) ? null : NetworkManager.resolveUrl(metadata.getThumbnail());
    }

    // ---------------------------------------------------------------------------------------------
    // Download and install

    /**
     * The installed SKU when it is installed and not outdated; absent otherwise.
     */
    public Single<Optional<SkuMetadata>> queryDownloaded(final SkuMetadata metadata) {
        return Single.fromCallable(() -> {
            String guid = metadata.getGuid();
            SkuMetadata local = findMetadata(guid);
            if (local == null || outdatedSkus.contains(guid) || updatingSkus.contains(guid) || !isInstalled(guid)) {
                return Optional.<SkuMetadata>absent();
            }
            return Optional.of(local);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads and installs the SKUs. Each gives one result: the guid, or the error that stopped
     * it. A SKU already installed and up to date is not downloaded again unless forceUpdate.
     * progress gets each SKU's download fraction.
     */
    public Observable<SkuResult<String>> download(Set<SkuMetadata> skus, QueryOptions options, boolean forceUpdate,
                                                  DownloadSession session, Consumer<Pair<SkuMetadata, Double>> progress) {
        final List<SkuMetadata> wanted = forceUpdate ? new ArrayList<>(skus) : filterNotReady(skus);
        return Observable.fromIterable(skus)
                .filter(metadata -> !wanted.contains(metadata))
                .map(metadata -> new SkuResult<>(metadata.getGuid()))
                .concatWith(downloadInternal(wanted, options, forceUpdate, cancelCheckerOf(session), progress, null));
    }

    /**
     * Downloads and installs the SKUs, emitting each installed SKU's metadata; the first failure
     * ends the stream with its error.
     */
    public Observable<SkuMetadata> downloadSkus(final List<SkuMetadata> skus, final QueryOptions options,
                                                final boolean forceUpdate, final CancelableTask cancelable,
                                                SkuCallback callback) {
        final SkuCallback skuCallback = callback != null ? callback : new DownloadLogger();
        final CancelChecker cancelChecker = cancelCheckerOf(cancelable);
        return Observable.just(skus)
                .map(SkuCollectionMapper.create(this))
                .flatMap(notReady -> {
                    @SuppressWarnings("unchecked")
                    final List<SkuMetadata> wanted = forceUpdate ? skus : (List<SkuMetadata>) notReady;
                    skuCallback.onDownloadStart(wanted);
                    return Observable.fromIterable(skus)
                            .concatMap(metadata -> wanted.contains(metadata)
                                    ? downloadOne(metadata, options, forceUpdate, cancelChecker, skuCallback)
                                    : Observable.just(metadata));
                });
    }

    @SuppressWarnings("unchecked")
    private Observable<SkuMetadata> downloadOne(SkuMetadata metadata, QueryOptions options, boolean forceUpdate,
                                                CancelChecker cancelChecker, SkuCallback callback) {
        return downloadInternal(Collections.singleton(metadata), options, forceUpdate, cancelChecker, null, callback)
                .map((Function<SkuResult<String>, SkuMetadata>) SkuMetadataResultMapper.create(metadata));
    }

    /**
     * The SKUs that are not installed and ready.
     */
    List<SkuMetadata> filterNotReady(Collection<SkuMetadata> skus) {
        List<SkuMetadata> result = new ArrayList<>();
        for (SkuMetadata metadata : skus) {
            if (!readySkus.contains(metadata.getGuid()) || outdatedSkus.contains(metadata.getGuid())
                    || !isInstalled(metadata.getGuid())) {
                result.add(metadata);
            }
        }
        return result;
    }

    private Observable<SkuResult<String>> downloadInternal(Collection<SkuMetadata> skus, QueryOptions options,
                                                           boolean forceUpdate, CancelChecker cancelChecker,
                                                           Consumer<Pair<SkuMetadata, Double>> progress,
                                                           SkuManagerCallback callback) {
        final NetworkTaskManager.TaskPriority priority = options != null ? options.priority : NetworkTaskManager.TaskPriority.NORMAL;
        return Observable.fromIterable(skus)
                .flatMap(metadata -> Observable
                        .fromCallable(() -> {
                            downloadArchives(metadata, cancelChecker, priority, SkuDoubleConsumer.create(progress, metadata));
                            return new SkuResult<>(metadata);
                        })
                        .subscribeOn(Schedulers.io())
                        .doOnError(SkuErrorConsumer.create(metadata, null))
                        .onErrorReturn(t -> new SkuResult<SkuMetadata>((Throwable) t))
                        .flatMap(SkuParseFunction.create(this, null, forceUpdate, callback, null))
                        .doOnNext(SkuResultConsumer.create(this))
                        .doFinally(SkuCleanupRunnable.create(this, metadata.getGuid())::run));
    }

    /**
     * Downloads every archive of the SKU that is missing or broken; reports 0..1 over the three
     * archives.
     */
    private static void downloadArchives(SkuMetadata metadata, CancelChecker cancelChecker,
                                         NetworkTaskManager.TaskPriority priority, Consumer<Double> progress) throws Exception {
        progress.accept(0.0);
        final SkuDownloader.DownloadType[] types = SkuDownloader.DownloadType.values();
        for (int i = 0; i < types.length; i++) {
            SkuMetadataQuery.checkCancelled(cancelChecker);
            SkuDownloader.SkuDownloadRequest request = SkuDownloader.createRequest(metadata, types[i]);
            if (!TextUtils.isEmpty(request.getDownloadUrl())) {
                File file = new File(SkuDownloader.getDownloadPath(request));
                String md5 = md5Of(metadata, types[i]);
                if (!file.exists() || !SkuDownloader.isValidMd5(md5, file)) {
                    final int done = i;
                    File downloaded = SkuDownloader.download(request, cancelChecker, priority,
                            fraction -> notifyFraction(progress, (done + fraction) / types.length));
                    if (!SkuDownloader.isValidMd5(md5, downloaded)) {
                        FileUtils.delete(downloaded);
                        throw new IllegalStateException("MD5 check failed, sku=" + metadata.getGuid() + ", type=" + types[i]);
                    }
                }
            }
            progress.accept((i + 1) / (double) types.length);
        }
    }

    private static void notifyFraction(Consumer<Double> progress, double fraction) {
        try {
            progress.accept(fraction);
        } catch (Exception e) {
            Log.d(TAG, "progress consumer failed", e);
        }
    }

    private static String md5Of(SkuMetadata metadata, SkuDownloader.DownloadType type) {
        switch (type) {
            case CONTENT_ZIP:
                return metadata.getContentZipMd5();
            case IMAGE_ZIP:
                return metadata.getImageZipMd5();
            default:
                return metadata.getDfpZipMd5();
        }
    }

    /**
     * Installs a downloaded SKU on the install thread: a fresh install, or an update when the SKU
     * is installed already and forced. A failed download passes through as its failure.
     */
    @SuppressWarnings("unchecked")
    ObservableSource<SkuResult<String>> install(McTaskHandle handle, boolean forced, final SkuManagerCallback callback,
                                                Consumer<SkuResult<String>> resultConsumer, SkuResult<SkuMetadata> downloaded) {
        if (!downloaded.isSuccess()) {
            return Observable.just(new SkuResult<String>(downloaded.getError()));
        }
        final SkuMetadata metadata = downloaded.getValue();
        final NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        Subject subject = ReplaySubject.create().toSerialized();
        SkuTask.CancellableRunnable work;
        if (forced && hasSku(metadata.getGuid())) {
            work = new SkuUpdateTask(this, subject, metadata, handle, priority);
        } else {
            work = new SkuParseTask(this, subject, metadata, handle, priority, new SkuResult<>(metadata.getGuid()));
        }
        INSTALL_EXECUTOR.execute(new SkuTask(work, metadata, priority));
        Observable<SkuResult<String>> result = ((Observable<SkuResult<String>>) subject)
                .onErrorReturn(t -> new SkuResult<String>(t))
                .doOnNext(installed -> {
                    if (callback != null && installed.isSuccess()) {
                        callback.onSkuInstalled(metadata);
                    }
                });
        if (resultConsumer != null) {
            result = result.doOnNext(resultConsumer);
        }
        return result;
    }

    /**
     * Logs each install result.
     */
    void onSkuResult(SkuResult<String> result) {
        if (result.isSuccess()) {
            Log.info(TAG, "sku ready, guid=" + result.getValue());
        } else {
            Log.d(TAG, "sku download or install failed", result.getError());
        }
    }

    /**
     * Deletes the downloaded archives of the SKU once it is installed; kept after a failure, so a
     * retry can use the archives that passed their check.
     */
    void cleanUp(String skuGuid) {
        if (!readySkus.contains(skuGuid)) {
            return;
        }
        SkuMetadata metadata = lookUp(skuGuid);
        if (metadata == null) {
            return;
        }
        for (SkuDownloader.DownloadType type : SkuDownloader.DownloadType.values()) {
            FileUtils.delete(new File(SkuDownloader.getDownloadPath(SkuDownloader.createRequest(metadata, type))));
        }
    }

    /**
     * Saves the parsed template of the unzipped SKU and records the SKU as installed, in one
     * transaction; then onSuccess runs. Any failure goes to onError instead.
     */
    static void unzipAndInsertSku(final SkuMetadata metadata, McTaskHandle handle,
                                  final SkuFileHandlers.CompositeFileHandler fileHandler,
                                  NetworkTaskManager.TaskPriority priority, Runnable onSuccess, Consumer<Throwable> onError) {
        saveSku(metadata, fileHandler, false, onSuccess, onError);
    }

    /**
     * Like unzipAndInsertSku, but the SKU's old templates are deleted first.
     */
    static void updateSku(final SkuMetadata metadata, McTaskHandle handle,
                          final SkuFileHandlers.CompositeFileHandler fileHandler,
                          NetworkTaskManager.TaskPriority priority, Runnable onSuccess, Consumer<Throwable> onError) {
        saveSku(metadata, fileHandler, true, onSuccess, onError);
    }

    private static void saveSku(final SkuMetadata metadata, final SkuFileHandlers.CompositeFileHandler fileHandler,
                                final boolean replace, Runnable onSuccess, Consumer<Throwable> onError) {
        try {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
            SqlUtils.runInTransaction(db, () -> {
                if (replace) {
                    TemplateUtils.deleteSkuTemplates(db, Collections.singletonList(metadata.getGuid()),
                            SkuNotRemovableSet.load(db).notRemovableIds);
                }
                TemplateUtils.saveProcessResult(db, fileHandler.getResult());
                SkuDao.delete(db, metadata.getGuid());
                SkuDao.insert(db, metadata.getGuid(), metadata);
                recordUsage(db, metadata.getGuid());
            });
        } catch (Throwable e) {
            Log.d(TAG, "save sku failed, guid=" + metadata.getGuid(), e);
            try {
                onError.accept(e);
            } catch (Exception ignored) {
                Log.d(TAG, "error consumer failed", ignored);
            }
            return;
        } finally {
            fileHandler.release();
        }
        onSuccess.run();
    }

    /**
     * Downloads the SKU's archives and unzips them beside the installed SKU ("<folder>_temp"),
     * checking that its template parses; the SKU in use stays as it is until
     * applyDownloadedUpdate.
     */
    public Single<SkuMetadata> downloadForUpdate(final SkuMetadata latest, DownloadSession session) {
        final CancelChecker cancelChecker = cancelCheckerOf(session);
        return Single.fromCallable(() -> {
            downloadArchives(latest, cancelChecker, NetworkTaskManager.TaskPriority.LOW, SkuDoubleConsumer.create(null, latest));
            FileUtils.delete(new File(getUpdateFolder(latest.getGuid())));
            SkuFileHandlers.CompositeFileHandler fileHandler = new SkuFileHandlers.CompositeFileHandler(latest, true);
            try {
                fileHandler.install(true);
            } finally {
                fileHandler.release();
            }
            return latest;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Puts an update downloaded by downloadForUpdate in place of the installed SKU: the files are
     * moved, the old templates replaced by the new ones and the new metadata stored.
     */
    public void applyDownloadedUpdate(final SkuMetadata latest) throws Exception {
        final String guid = latest.getGuid();
        File updateFolder = new File(getUpdateFolder(guid));
        if (!new File(updateFolder, "makeup_template.xml").exists()) {
            throw new IllegalStateException("No downloaded update, sku=" + guid);
        }
        setSkuUpdating(latest, true);
        File folder = new File(SkuDownloader.getSkuFolder(guid));
        FileUtils.delete(folder);
        FileUtils.move(updateFolder, folder);
        final TemplateUtils.ProcessResult result = TemplateUtils.parseTemplate(folder.getAbsolutePath() + File.separator,
                "makeup_template.xml", YMKPrimitiveData.SourceType.SKU);
        if (result.getError() != null) {
            setSkuUpdating(latest, false);
            throw SneakyThrow.propagate(result.getError());
        }
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        try {
            SqlUtils.runInTransaction(db, () -> {
                TemplateUtils.deleteSkuTemplates(db, Collections.singletonList(guid), SkuNotRemovableSet.load(db).notRemovableIds);
                TemplateUtils.saveProcessResult(db, result);
                SkuDao.delete(db, guid);
                SkuDao.insert(db, guid, latest);
                recordUsage(db, guid);
            });
        } catch (Throwable e) {
            setSkuUpdating(latest, false);
            throw e;
        } finally {
            TemplateUtils.release(result);
        }
        SkuCache.put(Collections.singletonList(latest));
        onSkuUpdated(latest);
    }

    private static String getUpdateFolder(String skuGuid) {
        return SkuDownloader.getSkuFolder(skuGuid) + "_temp";
    }

    /**
     * Records the installed SKU's folder in the id usage table (the cache size accounting).
     */
    private static void recordUsage(SQLiteDatabase db, String skuGuid) {
        String folder = SkuDownloader.getSkuFolder(skuGuid);
        IdUsageDao.delete(db, skuGuid);
        IdUsageDao.insert(db, IdUsageDao.Entry.create(skuGuid, IdUsageDao.Type.SKU, folder, FileUtils.sizeOf(new File(folder))));
    }

    /**
     * True when the SKU folder holds its template.
     */
    private static boolean isInstalled(String skuGuid) {
        return new File(SkuDownloader.getSkuFolder(skuGuid), "makeup_template.xml").exists();
    }

    void addToReadySku(SkuMetadata metadata) {
        String guid = metadata.getGuid();
        metadataCache.put(guid, metadata);
        outdatedSkus.remove(guid);
        updatingSkus.remove(guid);
        readySkus.add(guid);
    }

    /**
     * The SKU is no longer ready; with installing it is marked as being installed until it is
     * ready again.
     */
    void removeFromReadySku(SkuMetadata metadata, boolean installing) {
        readySkus.remove(metadata.getGuid());
        if (installing) {
            updatingSkus.add(metadata.getGuid());
        }
    }

    void setSkuUpdating(SkuMetadata metadata, boolean updating) {
        if (updating) {
            updatingSkus.add(metadata.getGuid());
        } else {
            updatingSkus.remove(metadata.getGuid());
        }
    }

    void onSkuUpdated(SkuMetadata metadata) {
        addToReadySku(metadata);
    }

    /**
     * The installed SKU is older than the server's: it is downloaded again on next use. With
     * deleteFiles its unzipped files are deleted now.
     */
    public void markOutdated(SkuMetadata metadata, boolean deleteFiles) {
        String guid = metadata.getGuid();
        Log.info(TAG, "markOutdated guid=" + guid + ", deleteFiles=" + deleteFiles);
        outdatedSkus.add(guid);
        readySkus.remove(guid);
        if (deleteFiles) {
            FileUtils.delete(new File(SkuDownloader.getSkuFolder(guid)));
        }
    }

    /**
     * Removes the installed SKU: its templates (except those still in use elsewhere), its record
     * and its files. Its metadata stays listed.
     */
    public void deleteSku(final String skuGuid) {
        Log.info(TAG, "deleteSku guid=" + skuGuid);
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        SqlUtils.runInTransaction(db, () -> {
            TemplateUtils.deleteSkuTemplates(db, Collections.singletonList(skuGuid), SkuNotRemovableSet.load(db).notRemovableIds);
            SkuDao.delete(db, skuGuid);
            IdUsageDao.delete(db, skuGuid);
        });
        readySkus.remove(skuGuid);
        outdatedSkus.remove(skuGuid);
        FileUtils.delete(new File(SkuDownloader.getSkuFolder(skuGuid)));
    }

    /**
     * Removes every installed SKU and the whole metadata cache.
     */
    public static void deleteAll() {
        Log.info(TAG, "deleteAll");
        for (SkuMetadata metadata : SkuDao.getAll(YmkDatabase.getReadableDatabase2())) {
            INSTANCE.deleteSku(metadata.getGuid());
        }
        SkuCache.evictAll();
        INSTANCE.metadataCache.clear();
    }

    private static CancelChecker cancelCheckerOf(final DownloadSession session) {
        if (session == null) {
            return new NeverCancelled();
        }
        return () -> {
            try {
                session.checkCancelled();
                return false;
            } catch (Exception e) {
                return true;
            }
        };
    }

    private static CancelChecker cancelCheckerOf(final CancelableTask cancelable) {
        if (cancelable == null) {
            return new NeverCancelled();
        }
        return () -> {
            try {
                cancelable.throwIfCanceled();
                return false;
            } catch (Exception e) {
                return true;
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // Small steps of the streams above (each bound in a class of its own in this package)

    static void notifyProgress(Consumer<Pair<SkuMetadata, Double>> consumer, SkuMetadata metadata, Double progress)
            throws Exception {
        if (consumer != null) {
            consumer.accept(Pair.create(metadata, progress));
        }
    }

    static void onSkuError(SkuMetadata metadata, Consumer<Throwable> consumer, Throwable e) throws Exception {
        Log.d(TAG, "sku failed, guid=" + metadata.getGuid(), e);
        if (consumer != null) {
            consumer.accept(e);
        }
    }

    /**
     * The SKU's metadata for a successful result; a failed one throws its error.
     */
    static SkuMetadata toMetadata(SkuMetadata metadata, SkuResult<?> result) {
        if (!result.isSuccess()) {
            throw SneakyThrow.propagate(result.getError());
        }
        return metadata;
    }

    /**
     * Orders the SKUs of a feature type by name, then by guid.
     */
    static int compareSkus(SkuBeautyMode.FeatureType featureType, SkuMetadata left, SkuMetadata right) {
        String leftName = left.getName() != null ? left.getName() : "";
        String rightName = right.getName() != null ? right.getName() : "";
        int byName = leftName.compareToIgnoreCase(rightName);
        return byName != 0 ? byName : left.getGuid().compareTo(right.getGuid());
    }

    /**
     * Orders ids with the given one first, the rest in natural order.
     */
    static int compareIds(String first, String left, String right) {
        boolean leftFirst = first.equals(left);
        boolean rightFirst = first.equals(right);
        if (leftFirst != rightFirst) {
            return leftFirst ? -1 : 1;
        }
        return left.compareTo(right);
    }

    static boolean isSameId(String guid, String other) {
        return guid.equals(other);
    }

    /**
     * The ids with the given one moved to the front (added when missing).
     */
    static List<String> moveToFront(String guid, List<String> ids) {
        List<String> result = new ArrayList<>(ids.size() + 1);
        result.add(guid);
        for (String id : ids) {
            if (!guid.equals(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * The ids without the given one.
     */
    static List<String> withoutId(String guid, List<String> ids) {
        List<String> result = new ArrayList<>(ids.size());
        for (String id : ids) {
            if (!guid.equals(id)) {
                result.add(id);
            }
        }
        return result;
    }

    static void logItems(SkuMetadata metadata, List<?> items) {
        Log.info(TAG, "sku " + metadata.getGuid() + " items=" + items);
    }

    /**
     * Runs the runnable, then passes the list on.
     */
    static <T> List<T> runThenReturn(Runnable runnable, List<T> list) {
        runnable.run();
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Nested types

    /**
     * How a query or download runs.
     */
    public static final class QueryOptions {
        final NetworkTaskManager.TaskPriority priority;
        final boolean cacheEnabled;
        final boolean persist;
        final boolean prefetchImages;
        final boolean prefetchTemplates;

        private QueryOptions(Builder builder) {
            this.priority = builder.priority;
            this.cacheEnabled = builder.cacheEnabled;
            this.persist = builder.persist;
            this.prefetchImages = builder.prefetchImages;
            this.prefetchTemplates = builder.prefetchTemplates;
        }

        /**
         * Defaults: NORMAL priority, network cache used, nothing persisted or prefetched.
         */
        public static final class Builder {
            private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
            private boolean cacheEnabled = true;
            private boolean persist;
            private boolean prefetchImages;
            private boolean prefetchTemplates;

            public Builder priority(NetworkTaskManager.TaskPriority priority) {
                this.priority = priority;
                return this;
            }

            public Builder cacheEnabled(boolean cacheEnabled) {
                this.cacheEnabled = cacheEnabled;
                return this;
            }

            public Builder persist(boolean persist) {
                this.persist = persist;
                return this;
            }

            public Builder prefetchImages(boolean prefetchImages) {
                this.prefetchImages = prefetchImages;
                return this;
            }

            public Builder prefetchTemplates(boolean prefetchTemplates) {
                this.prefetchTemplates = prefetchTemplates;
                return this;
            }

            public QueryOptions build() {
                return new QueryOptions(this);
            }
        }
    }

    /**
     * Told when a batch of SKU downloads starts and as each SKU is installed.
     */
    public abstract static class SkuCallback implements SkuManagerCallback {
        abstract void onDownloadStart(Collection<SkuMetadata> skus);

        abstract void onDownloadFinish(String skuGuid);

        @Override
        public void onSkuInstalled(SkuMetadata metadata) {
            onDownloadFinish(metadata.getGuid());
        }
    }

    /**
     * Told when a SKU has been installed.
     */
    public interface SkuManagerCallback {
        void onSkuInstalled(SkuMetadata metadata);
    }
}
