/*
 * Builds and starts download tasks for one makeup look. The Builder collects options, `create`
 * picks the handle type, and `build` starts the handle, passes it to the session's `track` and
 * optionally registers it under its key. A plain handle takes a downloaded or given zip, unzips it
 * into a temp folder beside its target folder, parses makeup_template.xml, checks components
 * against expected ids, then fetches SKUs, id-system components and thumbnails. It then marks
 * itself done and, when metadata saving is on, writes database rows and metadata files. The
 * preload handle instead fetches look and component metadata through MakeupItemRequest and passes
 * it to PreloadDownloadFunction.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.data.download.item.DownloadItemDefaults;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.download.DownloadedItem;
import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.torletro.youcammakeup.database.ymk.group.ItemGroupDao;
import com.torletro.youcammakeup.database.ymk.idsystem.IdSystemDao;
import com.torletro.youcammakeup.database.ymk.idusage.IdUsageDao;
import com.torletro.youcammakeup.database.ymk.look.LookItem;
import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.database.ymk.unzipped.UnzippedFolder;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.callback.DefaultDownloadCallback;
import com.torletro.youcammakeup.kernelctrl.sku.SkuConstants;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.FileDownloader;
import com.torletro.youcammakeup.utility.networkcache.request.MakeupItemRequest;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.mcsdk.ApplyEffectUtility;
import com.renvivel.mcsdk.CacheStrategy;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureChain;
import com.pf.common.io.IO;
import com.pf.common.network.BaseDownloadTask;
import com.pf.common.network.DownloadCallback;
import com.pf.common.network.DownloadInfo;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadProgressListener;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnitHolder;
import com.pf.common.network.Downloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.UrlDownloadTask;
import com.pf.common.utility.CollectionUtils;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.IdSystemReference;
import com.pf.ymk.template.ItemGroup;
import com.pf.ymk.template.TemplateEntry;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DownloadMakeupHelper {
    /**
     * A given zip file always yields a plain handle. Otherwise the preload handle is chosen when
     * the look has components or the builder is cache-only. For example, two components and not
     * cache-only gives preload, zero components and not cache-only gives plain, and zero
     * components but cache-only gives preload.
     */
    private static DownloadHandle create(Builder builder) {
        if (builder.lookZipFile != null) {
            return new DownloadHandle(builder);
        }
        if (builder.look != null &&
                !(CollectionUtils.isEmpty(builder.look.getComponents()) && !builder.isCacheOnly())) {
            return new PreloadDownloadHandle(builder);
        }
        return new DownloadHandle(builder);
    }

    /**
     * Handle that fetches metadata for the look and each component in one request and reports
     * progress per item instead of through a zip Downloader.
     */
    static final class PreloadDownloadHandle extends DownloadHandle {
        /**
         * Both lists hold the look's guid first, then each component's guid in component order, so
         * index i in `guids` matches index i in `items`.
         */
        private final List<String> guids = new ArrayList<>();
        final List<ComponentProgress> items = new ArrayList<>();
        /**
         * Set only from the cache-only flag: when true, categoryId is the look's guid and the
         * request uses its category constructor; when false, categoryId is the empty string.
         */
        final boolean hasCategory;
        final String categoryId;
        final boolean saveLook;
        final boolean saveSku;
        final boolean saveMakeup;
        /**
         * Read by getProgress without locking; volatile so a write from another thread is seen by
         * later reads.
         */
        volatile double progress;
        private final boolean keepCache;

        private PreloadDownloadHandle(Builder builder) {
            super(builder);
            // The look itself is the first tracked item, sized by the look's own file size.
            guids.add(builder.look.getGuid());
            items.add(new ComponentProgress(builder.look.getGuid(), builder.look.getFileSize()));
            for (MakeupItemMetadata.Component lookComponent : builder.look.getComponents()) {
                guids.add(lookComponent.getGuid());
                items.add(new ComponentProgress(lookComponent.getGuid(), lookComponent.getFileSize()));
            }
            if (builder.isCacheOnly()) {
                this.hasCategory = true;
                this.categoryId = builder.look.getGuid();
            } else {
                this.hasCategory = false;
                this.categoryId = "";
            }
            this.keepCache = builder.keepCache;
            this.saveLook = builder.saveMetadata;
            this.saveSku = builder.keepFolder;
            this.saveMakeup = builder.keepZip;

        }

        /**
         * Field initializers run before the constructor body, so the consumer receives this handle
         * while its final fields are still being assigned.
         */
        final Consumer<DownloadInfo.Progress> progressListener = new PreloadProgressConsumer(this);

        @Override
        public double getProgress() {
            return progress;
        }

        @Override
        public void start(NetworkTaskManager manager) {
            // Replaces the parent's zip chain entirely: the metadata fetch feeds
            // PreloadDownloadFunction, and its output or any error completes the same result
            // future that callers observe.
            buildDownloadFuture()
                .flatMap(new PreloadDownloadFunction(this, manager))
                .subscribe(result -> getResultFuture().set(result.getOutput()),
                        throwable -> getResultFuture().setException(throwable));
        }

        /**
         * Both branches pass the builder's priority and keepCache flag; only the cache-only case
         * uses the constructor with the two extra true flags.
         */
        private Single<List<MakeupItemMetadata>> buildDownloadFuture() {
            if (hasCategory) {
                return new MakeupItemRequest(guids, true, true, keepCache)
                        .setPriority(priority)
                        .fetch();
            } else {
                return new MakeupItemRequest(guids, keepCache)
                        .setPriority(priority)
                        .fetch();
            }
        }
    }

    /**
     * Holds one item's id, its byte size and its last progress value; the fields are plain, with
     * no synchronization.
     */
    static class ComponentProgress {
        private final String id;
        private final long size;
        private double progress;

        ComponentProgress(String id, long size) {
            this.id = id;
            this.size = size;
            this.progress = 0;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public double getProgress() {
            return progress;
        }

        public String getId() {
            return id;
        }

        public long getSize() {
            return size;
        }
    }

    /**
     * Task that turns a look zip into an unzipped folder plus database rows; the chain is built in
     * buildDownloadFuture and started once in start.
     */
    static class DownloadHandle extends BaseDownloadTask {
        /**
         * Shared by every handle and single-threaded, so template parsing, and the folder deletion
         * done there, run one at a time across all downloads.
         */
        private static final Executor executor =
                Executors.newSingleThreadExecutor(NamedThreadFactory.create("DownloadMakeupHandle"));
        /**
         * Guards `cancelled`, which markDone sets once the download finishes, so a finished handle
         * refuses later cancel calls.
         */
        private final Object lock = new Object();
        private boolean cancelled;
        /**
         * Null until downloadZip builds it, so progress stays 0 before then and for the given-zip
         * path.
         */
        volatile Downloader downloader;
        /**
         * Written in the final step of the chain just before applyResult reads it.
         */
        volatile DownloadResult result;

        final MakeupItemMetadata look;
        final NetworkTaskManager.TaskPriority priority;
        final boolean saveMetadata;
        final boolean keepFolder;
        final boolean keepZip;
        final CacheStrategy cacheStrategy;
        final DownloadSession effectOptions;
        /**
         * Null turns component verification off.
         */
        final Set<String> expectedIds;
        private final Downloader.Key key;
        private final DownloadCallback callback;
        private final URI uri;
        private final int maxRetries;
        private final boolean useCategoryDb;
        private final File lookZipFile;

        DownloadHandle(Builder builder) {
            super(builder.key, builder.folder);
            this.look = builder.look;
            this.priority = builder.priority;
            this.key = builder.key;
            this.callback = builder.callback;
            // Built eagerly, so a builder with neither a uri nor look metadata makes the
            // constructor throw.
            this.uri = createUri(builder);
            this.maxRetries = builder.maxRetries;
            this.saveMetadata = builder.saveMetadata;
            this.keepFolder = builder.keepFolder;
            this.keepZip = builder.keepZip;
            this.cacheStrategy = builder.cacheStrategy;
            this.effectOptions = builder.effectOptions;
            this.useCategoryDb = builder.useCategoryDb;
            this.expectedIds = builder.expectedIds;
            this.lookZipFile = builder.lookZipFile;
        }

        private static URI createUri(Builder builder) {
            // An explicit uri wins over the look's download URL.
            if (builder.uri != null) {
                return builder.uri;
            }
            if (MakeupItemMetadata.isEmpty(builder.look)) {
                throw new IllegalArgumentException("Didn't provide metadata, or uri for download");
            }
            return URI.create(builder.look.getDownloadUrl());
        }

        /**
         * On any failure handleException deletes the zip and, when kept, the folder, then
         * rethrows, so the result future still fails with the original throwable.
         */
        public void start(NetworkTaskManager manager) {
            getResultFuture().setFuture(
                    FutureChain.from(buildDownloadFuture())
                    .catching(Throwable.class, this::handleException)
            );
        }

        @Override
        public double getProgress() {
            return downloader != null ? downloader.getProgress() : 0;
        }

        @Override
        public boolean cancel() {
            // Before markDone this delegates to the base cancel; afterwards it returns false
            // without cancelling, so a stored result is never cancelled.
            synchronized (lock) {
                if (!cancelled) {
                    return super.cancel();
                }
                return false;
            }
        }

        /**
         * Steps in order: get and unzip the zip, parse the template on the shared executor, verify
         * component ids, fetch SKUs, fetch components and thumbnails, then store the result. The
         * given-zip path passes the template straight through the SKU and component steps.
         */
        private ListenableFuture<File> buildDownloadFuture() {
            boolean useExistingFile = lookZipFile != null;
            // A given zip file skips the SKU and component downloads
            return FutureChain.from(useExistingFile ?
                    validateZipFile(lookZipFile) :
                    downloadZip(uri)
            )
                    .transformAsync(this::parseTemplate, executor)
                    .transformAsync(this::verifyComponents)
                    .transformAsync((TemplateUtils.ParseResult template) -> useExistingFile
                            ? Futures.immediateFuture(template)
                            : applyEffects(template, cacheStrategy, effectOptions, priority))
                    .transformAsync((TemplateUtils.ParseResult template) -> useExistingFile
                            ? Futures.immediateFuture(new DownloadResult(template, getFolder()))
                            : downloadComponents(template))
                    .transform((DownloadResult downloadResult) -> {
                        // Runs first so a task cancelled before this point throws
                        // SkipCallbackException and stores no result or data.
                        markDone();
                        this.result = downloadResult;
                        // With saveMetadata off nothing is written to the database or folder, and
                        // the callback's onComplete is not called from here.
                        if (saveMetadata) {
                            applyResult();
                        }
                        // Every DownloadResult built in this chain holds getFolder(), so this is
                        // always the handle's folder.
                        return downloadResult.file;
                    });
        }

        private ListenableFuture<TemplateUtils.ParseResult> verifyComponents(TemplateUtils.ParseResult template) {
            // Verification is skipped when there are no expected ids or the template lists no
            // download components.
            if (expectedIds == null || template.getDownloadComponents().isEmpty()) {
                return Futures.immediateFuture(template);
            }
            boolean pass = true;
            // Every missing id is logged before failing, so one run reports all of them. For
            // example, expected {a, b} and components {a, c} logs c and then throws.
            for (TemplateUtils.DownloadComponent item : template.getDownloadComponents().values()) {
                if (!expectedIds.contains(item.getId())) {
                    Log.e("DownloadMakeupHandle", "preload look lack of download component item id=" + item.getId() + " look guid=" + look.getGuid());
                    pass = false;
                }
            }
            if (!pass) {
                // Thrown inside transformAsync, so it fails the chain and reaches handleException.
                throw new NetworkManager.IdSystemDataNotFoundException("preload look failed, guid=" + look.getGuid());
            }
            return Futures.immediateFuture(template);
        }

        void applyResult() {
            // Reads the field set by the last chain step; calling this before that step runs would
            // find null.
            DownloadResult result = this.result;
            persistResult(result, this);
            // Metadata files are written only for a non-empty look, after the database
            // transaction, and the callback fires last.
            if (!MakeupItemMetadata.isEmpty(look)) {
                writeMetadataFiles(result.file, this);
            }
            callback.onComplete();
        }

        private ListenableFuture<File> downloadZip(URI uri) {
            final File zipFile = getZipFile();
            // getZipFile can return null, which fails the download before any network work starts.
            if (zipFile == null) {
                return Futures.immediateFailedFuture(new IOException("Create zip file failed"));
            }

            // Uses the builder's retry count, priority, key and callback, and runs on the shared
            // network executor.
            downloader = new Downloader.Builder(uri, zipFile)
                    .setMaxRetries(maxRetries)
                    .setPriority(priority)
                    .setExecutor(NetworkExecutors.get())
                    .setKey(key)
                    .setCallback(callback)
                    .build();
            // The listener receives this handle.
            downloader.setProgressListener(new ZipDownloadProgressListener(this));

            effectOptions.ensureActive();

            // The Downloader runs only once it is submitted to the task manager; the downloaded
            // zip then goes through the same unzip step as a given zip.
            return FutureChain.from(NetworkSingletons.getTaskManager().submit(downloader))
                    .compose(this::unzip);
        }

        private ListenableFuture<File> validateZipFile(File zipFile) {
            // Wraps the given zip in an already-completed future so it shares the unzip and
            // folder-move logic with downloaded zips.
            return FutureChain.from(Futures.immediateFuture(Checks.requireNonNull(zipFile, "zipFile can't be null")))
                    .compose(this::unzip);
        }

        private FutureChain<File> unzip(FutureChain<File> zipFuture) {
            // Extracts into the folder path plus "_temp", for example looks/abc becomes
            // looks/abc_temp, then moves the result. zipFuture has already completed when this
            // inner function runs.
            return zipFuture.transformAsync(zipFile -> FutureChain.from(
                    FileDownloader.unzip(zipFuture, new File(getFolder().getAbsolutePath() + "_temp")))
                    .transform(this::moveUnzippedFiles)
                    .addCallback(new UnzipCallback(this, zipFile), CallingThread.ANY));
        }

        // Moves the unzipped temp folder into the handle's folder when the folder is kept
        private File moveUnzippedFiles(File unzipped) {
            File folder = getFolder();
            // Without keepFolder the temp folder itself is returned, and parseTemplate deletes it
            // after parsing.
            if (!keepFolder) {
                return unzipped;
            }
            try {
                // Renames when the target is absent, otherwise moves the contents into the
                // existing folder. On any failure the target folder is deleted and the error
                // rethrown, and the temp folder is deleted in every case.
                if (!folder.exists()) {
                    if (!unzipped.renameTo(folder)) {
                        throw new IOException("Can't rename src=\"" + unzipped + "\" to dst=\"" + folder + "\"");
                    }
                } else {
                    FileUtils.move(unzipped, folder);
                }
            } catch (Throwable throwable) {
                FileUtils.delete(folder);
                throw SneakyThrow.propagate(throwable);
            } finally {
                FileUtils.delete(unzipped);
            }
            return folder;
        }

        /**
         * Throws if already cancelled; otherwise sets the flag under the same lock that cancel
         * uses, so exactly one of the two takes effect.
         */
        void markDone() {
            synchronized (lock) {
                checkCancelled();
                cancelled = true;
            }
        }

        private ListenableFuture<TemplateUtils.ParseResult> parseTemplate(File path) {
            // Reads makeup_template.xml from the unzipped folder, tagging the parsed data as a
            // download source.
            final TemplateUtils.ParseResult templateItem = TemplateUtils.parse(
                    IO.open(path.getAbsolutePath()),
                    "makeup_template.xml",
                    YMKPrimitiveData.SourceType.DOWNLOAD
            );

            // Deletion happens after parsing, and before the error check, so the folder is removed
            // even when parsing reports an error.
            if (!keepFolder) {
                FileUtils.delete(path);
            }

            if (templateItem.getError() != null) {
                return Futures.immediateFailedFuture(templateItem.getError());
            }
            return Futures.immediateFuture(templateItem);
        }

        /**
         * Downloads every non-empty SKU guid in the template in parallel and completes with the
         * same template once all have finished.
         */
        private static ListenableFuture<TemplateUtils.ParseResult> applyEffects(
                TemplateUtils.ParseResult item,
                CacheStrategy cacheStrategy,
                DownloadSession options,
                NetworkTaskManager.TaskPriority priority) {
            SettableFuture<TemplateUtils.ParseResult> future = SettableFuture.create();

            // The subscription is registered through registerLookDisposable, and the settable
            // future bridges the Rx result into the Guava chain.
            ApplyEffectUtility.registerLookDisposable(Observable.fromIterable(Collections2.filter(item.getTemplate().skuGuids, guid -> !TextUtils.isEmpty(guid)))
                    .flatMapSingle(guid -> ApplyEffectUtility.downloadSku(guid, cacheStrategy, options, priority, null)
                            .onErrorReturn(throwable -> {
                                Log.d("DownloadMakeupHandle", "download sku failed, GUID=" + guid, throwable);
                                return SkuConstants.EMPTY_SKU;
                            }))
                    .toList()
                    .subscribe(skus -> {
                        Log.i("DownloadMakeupHandle", "download succeed");
                        future.set(item);
                    }, throwable -> {
                        Log.d("DownloadMakeupHandle", "download sku task failed", throwable);
                        future.setException(throwable);
                    }));

            return future;
        }

        private ListenableFuture<DownloadResult> downloadComponents(TemplateUtils.ParseResult template) {
            // If no items to download, just return template
            if (template.getDownloadComponents().isEmpty() && !hasSkuIds()) {
                return Futures.immediateFuture(new DownloadResult(template, getFolder()));
            }

            final Collection<ListenableFuture<File>> futures = new ArrayList<>();

            // Works on a copy so the template's own component map stays intact for persistResult.
            Map<String, TemplateUtils.DownloadComponent> downloadComponentMap = new HashMap<>(template.getDownloadComponents());
            // Drops ids already listed as look components. For example, template components {x, y}
            // and look component x leave only y to download.
            for (MakeupItemMetadata.Component lookComponent : look.getComponents()) {
                downloadComponentMap.remove(lookComponent.componentId);
            }
            // Added even when the remaining map is empty, as long as the look has a thumbnail URL.
            futures.add(downloadById(
                    downloadComponentMap.values(),
                    look.getGuid(),
                    priority,
                    effectOptions));

            // download look thumbnail
            if (hasSkuIds()) {
                // Only the first LookItem with the look's guid is used, and likewise the first
                // TemplateEntry, so at most two thumbnail downloads are started.
                for (LookItem item : template.getLooks()) {
                    if (look.getGuid().equals(item.getGuid())) {
                        futures.add(downloadThumbnail(look.getThumbnailUrl(), look.getGuid(), item.getThumbnailPath(), effectOptions));
                        break;
                    }
                }

                for (TemplateEntry item : template.getEntries()) {
                    if (look.getGuid().equals(item.getGuid())) {
                        futures.add(downloadThumbnail(look.getThumbnailUrl(), look.getGuid(), item.getThumbnailPath(), effectOptions));
                        break;
                    }
                }
            }

            // allAsList fails as soon as any download fails; the individual values are ignored.
            return FutureChain.from(Futures.allAsList(futures))
                    .transform(ignore -> new DownloadResult(template, getFolder()));
        }

        /**
         * True exactly when the look has a non-empty thumbnail URL.
         */
        private boolean hasSkuIds() {
            return !TextUtils.isEmpty(look.getThumbnailUrl());
        }

        /**
         * Bridges the id-system Rx download into a future that completes with null on success or
         * with the error.
         */
        private static ListenableFuture<File> downloadById(Collection<TemplateUtils.DownloadComponent> downloadComponent, String guid, NetworkTaskManager.TaskPriority priority, DownloadSession effectOptions) {
            SettableFuture<File> future = SettableFuture.create();
            ApplyEffectUtility.registerLookDisposable(IdSystemDataHelper.download(downloadComponent, guid, priority, effectOptions)
                    .subscribe(ignore -> future.set(null), throwable -> {
                        Log.d("DownloadMakeupHandle", "download by id system failed", throwable);
                        future.setException(throwable);
                    }));

            return future;
        }

        private static ListenableFuture<File> downloadThumbnail(String thumbnailUrl, String fileName, String targetPath, DownloadSession effectOptions) {
            // The result of mkdirs is ignored; the temp file is named after the look guid inside
            // base path /tmp/.
            File tempFolder = new File(DownloadPaths.getBasePath() + "/tmp/");
            tempFolder.mkdirs();

            effectOptions.ensureActive();
            DownloadTask file = new UrlDownloadTask.Builder()
                    .setUri(URI.create(thumbnailUrl))
                    .setFile(new File(DownloadPaths.getBasePath() + "/tmp/" + fileName))
                    .setCallback(DefaultDownloadCallback.INSTANCE)
                    .setExecutor(NetworkExecutors.get())
                    .build(NetworkSingletons.getTaskManager());
            // Downloads with no progress listener.
            final ListenableFuture<DownloadInfo.Result> future = file.download((DownloadProgressListener) null);

            Futures.addCallback(future, new ThumbnailDownloadCallback(future, file), CallingThread.ANY);

            return FutureChain.from(future).transform(downloaded -> {
                File downloadedFile = downloaded.getFile();
                File thumbnail = new File(targetPath);
                // Any existing thumbnail is deleted first so the rename can take its place.
                if (thumbnail.exists()) {
                    FileUtils.delete(thumbnail);
                }
                // When the rename fails, the temp file is deleted and the chain fails. After a
                // successful rename, the delete that follows targets a path that has already
                // moved.
                if (!downloadedFile.renameTo(thumbnail)) {
                    FileUtils.delete(downloadedFile);
                    throw new RuntimeException("Failed to rename look thumbnail file");
                }
                FileUtils.delete(downloadedFile);
                return thumbnail;
            });
        }

        final File getZipFile() {
            // Derived from the look id and the uri; it may be null, which both downloadZip and
            // handleException check.
            return DownloadPaths.getZipFile(look.getId(), uri);
        }

        /**
         * Writes all the rows inside one transaction on the writable database.
         */
        private static void persistResult(DownloadResult result, DownloadHandle handle) {
            final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
            SqlUtils.runInTransaction(db, () -> {
                List<LookItem> looks = result.template.getParsedLooks();
                if (!CollectionUtils.isEmpty(looks)) {
                    // Only the first parsed look is recorded in id usage, together with the folder
                    // path and its current size in bytes.
                    LookItem lookItem = looks.get(0);
                    long folderSize = FileUtils.sizeOf(handle.getFolder());
                    IdUsageDao.insert(db, IdUsageDao.Entry.create(lookItem.getGuid(), IdUsageDao.Type.LOOK,
                            handle.getFolder().getAbsolutePath(), folderSize));
                }
                TemplateUtils.save(result.template);
                if (!MakeupItemMetadata.isEmpty(handle.look)) {
                    UnzippedFolder unzippedFolder = new UnzippedFolder(result.file.getAbsoluteFile(), 0);
                    CategoryType type = CategoryType.LOOKS;
                    // The download time is stored as epoch milliseconds.
                    long time = new Date().getTime();
                    DownloadedItemDao.insert(db,
                            new DownloadedItem(handle.look.getDownloadId(), handle.look.getId(), time, unzippedFolder, type,
                                    handle.look.getSubCategory(), handle.look.getExtraInfo(), false,
                                    DownloadItemDefaults.source(), ""));
                }
                handle.saveToDatabase();
                // Each ID_SYSTEM component gets a reference row linking it to the look id; other
                // component types are skipped.
                for (TemplateUtils.DownloadComponent component : result.template.getDownloadComponents().values()) {
                    if (component.getType() == TemplateUtils.DownloadComponent.Type.ID_SYSTEM) {
                        IdSystemDao.insert(db, new IdSystemReference(component.getId(), handle.look.getId()));
                    }
                }
            });
        }

        final void saveToDatabase() {
            // With the category database on, one group row links each component guid to the look
            // guid, and a look without components writes nothing. Otherwise a single group with no
            // members is written for the look id.
            if(useCategoryDb){
                if(!look.getComponents().isEmpty()) { // Save components for look single item
                    final List<ItemGroup> items = ItemGroupDao.prepareAll(Lists.transform(look.getComponents(),
                            lookComponent -> new ItemGroup(lookComponent.getGuid(), look.getGuid()))
                    );
                    for (ItemGroup item : items) {
                        ItemGroupDao.insert(YmkDatabase.getWritableDatabase2(), item);
                    }
                }
            } else { // Save look alone
                final ItemGroup item = ItemGroupDao.prepare(new ItemGroup(look.getId(), Collections.emptyList()));
                ItemGroupDao.insert(YmkDatabase.getWritableDatabase2(), item);
            }
        }

        /**
         * Writes two files into the folder. An IOException on either is swallowed, so a write
         * failure leaves that file missing without failing the task; the second file always holds
         * the same fixed number as text.
         */
        private static void writeMetadataFiles(File path, DownloadHandle handle) {
            try (FileWriter fileWriter = new FileWriter(path + File.separator + "makeup_metadata.json")) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(handle.look.toJson().toString());
                }
            } catch (IOException ignore) {
            }
            try (FileWriter fileWriter = new FileWriter(path + File.separator + "makeup_category_id")) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(Long.toString(1420059L));
                }
            } catch (IOException ignore) {
            }
        }

        void checkCancelled() {
            // Throws SkipCallbackException when the base task reports that it was cancelled.
            if (isCancelled()) {
                throw new SkipCallbackException("Future had been cancelled.");
            }
        }

        /**
         * Pairs the parsed template with the folder it came from for persistResult and
         * writeMetadataFiles.
         */
        private static final class DownloadResult {
            private final TemplateUtils.ParseResult template;
            private final File file;

            DownloadResult(TemplateUtils.ParseResult template, File file) {
                this.template = template;
                this.file = file;
            }
        }

        private File handleException(Throwable throwable) {
            File zipFile = getZipFile();
            // Deletion failures are logged with the original throwable and ignored, so cleanup
            // never hides the real error.
            if (zipFile != null) {
                try {
                    FileUtils.delete(zipFile);
                } catch (Throwable t) {
                    Log.w("DownloadMakeupHandle", "delete zip file failed. zipFile=" + zipFile, throwable);
                }
            }
            // The folder is deleted only when it was meant to be kept; without keepFolder
            // parseTemplate has already removed the temp folder.
            if (keepFolder) {
                File folder = getFolder();
                if (folder != null) {
                    try {
                        FileUtils.delete(folder);
                    } catch (Throwable t) {
                        Log.w("DownloadMakeupHandle", "delete folder failed. folder=" + folder, throwable);
                    }
                }
            }
            // Always rethrows, so the File return type only satisfies the catching signature.
            throw SneakyThrow.propagate(throwable);
        }
    }

    /**
     * Defaults: normal priority, default key, empty look, default callback, metadata, folder and
     * zip all kept, cache first, default session, 0 retries.
     */
    public static final class Builder {
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private Downloader.Key key = DownloadKey.DEFAULT;
        private MakeupItemMetadata look = MakeupItemMetadata.EMPTY;
        private DownloadCallback callback = DefaultDownloadCallback.INSTANCE;
        private boolean saveMetadata = true;
        private boolean keepFolder = true;
        private boolean keepZip = true;
        private CacheStrategy cacheStrategy = CacheStrategy.CACHE_FIRST;
        private DownloadSession effectOptions = DownloadSession.DEFAULT;
        private int maxRetries;
        /**
         * Null unless forLook or setFolder sets it.
         */
        private File folder;
        private File lookZipFile;
        private boolean register;
        private boolean useCategoryDb;
        private URI uri;
        private boolean keepCache;
        private Set<String> expectedIds;

        public static Builder forLook(MakeupItemMetadata look) {
            // The target folder is derived from the look's metadata.
            return new Builder()
                    .setLook(look)
                    .setFolder(new File(DownloadPaths.getFolderPath(look)));
        }

        public static Builder forLook(MakeupItemMetadata look, File lookZipFile) {
            Builder builder = Builder.forLook(look);
            // Presence of lookZipFile makes create pick a plain handle whatever the look's
            // components are.
            builder.lookZipFile = Checks.requireNonNull(lookZipFile, "lookZipFile can't be null");
            return builder;
        }

        public Builder setLook(MakeupItemMetadata look) {
            this.look = Checks.requireNonNull(look, "metadata can't be null");
            return this;
        }

        public Builder setUseCategoryDb(boolean useCategoryDb) {
            this.useCategoryDb = useCategoryDb;
            return this;
        }

        public Builder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Checks.requireNonNull(priority, "priority can't be null");
            return this;
        }

        public Builder setKey(Downloader.Key key) {
            this.key = Checks.requireNonNull(key, "key can't be null");
            return this;
        }

        public Builder register() {
            // build then registers the started handle in DownloadUnitHolder under its key.
            register = true;
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = Checks.checkNotNull(folder);
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setSaveMetadata(boolean saveMetadata) {
            this.saveMetadata = saveMetadata;
            return this;
        }

        public Builder setKeepFolder(boolean keep) {
            this.keepFolder = keep;
            return this;
        }

        public Builder setKeepZip(boolean keep) {
            this.keepZip = keep;
            return this;
        }

        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = Checks.checkNotNull(cacheStrategy);
            return this;
        }

        public Builder setEffectOptions(DownloadSession options) {
            // A null tracker falls back to DownloadSession.DEFAULT, so effectOptions is never
            // null.
            this.effectOptions = options == null ? DownloadSession.DEFAULT : options;
            return this;
        }

        public Builder setExpectedIds(Set<String> ids) {
            this.expectedIds = ids;
            return this;
        }

        /**
         * This same flag selects the preload handle in create and the category request in
         * PreloadDownloadHandle.
         */
        public boolean isCacheOnly() {
            return this.useCategoryDb;
        }

        public DownloadTask build() {
            // Each call creates and starts a new handle; it is started before the session tracks
            // it or it is registered, so it may already be running, or even finished, by then.
            DownloadHandle downloadHandle = create(this);
            downloadHandle.start(NetworkSingletons.getTaskManager());
            effectOptions.track(Collections.singletonList(downloadHandle));
            if (register) {
                DownloadUnitHolder.INSTANCE.register(key, downloadHandle);
            }
            return downloadHandle;
        }
    }
}
