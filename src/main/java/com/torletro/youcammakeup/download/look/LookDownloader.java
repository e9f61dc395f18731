package com.torletro.youcammakeup.download.look;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.metadata.LookMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.DownloadMakeupHelper;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.mcsdk.CacheStrategy;
import com.renvivel.mcsdk.internal.CancelableTask;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.pf.common.check.Checks;
import com.pf.common.network.Download;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;

import org.json.JSONObject;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Future;

/**
 * Downloads a look: its zip, the SKUs its template names and its thumbnail, then stores it
 * (DownloadMakeupHelper does the work). A look is given by its list metadata (forLook), its
 * download metadata (forMetadata) or a zip already on disk (forZip). With CACHE_FIRST a look
 * whose folder already holds its template is not downloaded again.
 */
public final class LookDownloader {

    private static final String TEMPLATE_FILE = "makeup_template.xml";

    private LookDownloader() {
    }

    /**
     * A look from the look list; its download metadata are taken from the metadata the last
     * query kept, else fetched.
     */
    public static Builder forLook(LookMetadata look) {
        return new Builder(Checks.requireNonNull(look, "look can't be null").getGuid(), null, null);
    }

    public static Builder forMetadata(MakeupItemMetadata look) {
        return new Builder(null, Checks.requireNonNull(look, "look can't be null"), null);
    }

    /**
     * Installs the look from this zip instead of downloading it.
     */
    public static Builder forZip(MakeupItemMetadata look, File zipFile) {
        return new Builder(null, Checks.requireNonNull(look, "look can't be null"),
                Checks.requireNonNull(zipFile, "zipFile can't be null"));
    }

    public static final class Builder {
        private final String lookGuid;
        private final MakeupItemMetadata metadata;
        private final File zipFile;
        private CacheStrategy cacheStrategy = CacheStrategy.CACHE_FIRST;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private CancelableTask cancelable;
        private DownloadSession session;
        private boolean checkBilling = true;
        private boolean reportProgress = true;
        private boolean insertMetadata = true;

        private Builder(String lookGuid, MakeupItemMetadata metadata, File zipFile) {
            this.lookGuid = lookGuid;
            this.metadata = metadata;
            this.zipFile = zipFile;
        }

        public Builder cacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = Checks.requireNonNull(cacheStrategy, "cacheStrategy can't be null");
            return this;
        }

        public Builder priority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Checks.requireNonNull(priority, "priority can't be null");
            return this;
        }

        public Builder cancelable(CancelableTask cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder session(DownloadSession session) {
            this.session = session;
            return this;
        }

        /**
         * Kept for the callers; looks are free here, so there is nothing to check.
         */
        public Builder checkBilling(boolean checkBilling) {
            this.checkBilling = checkBilling;
            return this;
        }

        /**
         * Without progress reports the progress consumer is never called.
         */
        public Builder reportProgress(boolean reportProgress) {
            this.reportProgress = reportProgress;
            return this;
        }

        /**
         * Whether the look is stored in the database (template, downloaded item, usage) once
         * downloaded.
         */
        public Builder insertMetadata(boolean insertMetadata) {
            this.insertMetadata = insertMetadata;
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }

    /**
     * One look download. Nothing happens until a download call is subscribed.
     */
    public static final class Task {
        private final Builder builder;

        private Task(Builder builder) {
            this.builder = builder;
        }

        public Single<Download.Result> download() {
            return download(null, null);
        }

        public Single<Download.Result> downloadSingle() {
            return download();
        }

        public Single<Download.Result> downloadWithProgress(Consumer<Download.Progress> onProgress, Scheduler scheduler) {
            return download(onProgress, scheduler);
        }

        /**
         * onProgress runs on scheduler when one is given.
         */
        public Single<Download.Result> download(final Consumer<Download.Progress> onProgress, final Scheduler scheduler) {
            return resolveMetadata().flatMap(look -> {
                checkCancelled();
                if (builder.zipFile == null && builder.cacheStrategy == CacheStrategy.CACHE_FIRST) {
                    File folder = new File(DownloadPaths.getFolderPath(look));
                    if (new File(folder, TEMPLATE_FILE).isFile()) {
                        return Single.just(new Download.Result(DownloadKey.Factory.create(look.getDownloadUrl()), folder));
                    }
                }
                DownloadMakeupHelper.Builder helper = builder.zipFile != null
                        ? DownloadMakeupHelper.Builder.forLook(look, builder.zipFile)
                        : DownloadMakeupHelper.Builder.forLook(look);
                // Without inserting, the installed look stays as it is: only the zip is kept (for
                // a later install from it) and the unzipped files are dropped after parsing.
                helper.setPriority(builder.priority)
                        .setCacheStrategy(builder.cacheStrategy)
                        .setSaveMetadata(builder.insertMetadata)
                        .setKeepFolder(builder.insertMetadata || builder.zipFile != null)
                        .setKey(DownloadKey.Factory.create(look.getDownloadUrl()));
                final DownloadTask task = helper.build();
                return task.download(builder.reportProgress ? onProgress : null, scheduler)
                        .doOnDispose(task::cancel);
            });
        }

        /**
         * Runs the download; the future completes when the look is installed.
         */
        public Future<?> start(final ProgressListener listener) {
            Consumer<Download.Progress> onProgress = listener == null ? null : progress -> listener.onProgress(progress.getValue());
            return download(onProgress, null).toFuture();
        }

        private void checkCancelled() {
            if (builder.cancelable != null) {
                builder.cancelable.throwIfCanceled();
            }
            if (builder.session != null) {
                builder.session.checkCancelled();
            }
        }

        private Single<MakeupItemMetadata> resolveMetadata() {
            if (builder.metadata != null) {
                return Single.just(builder.metadata);
            }
            return Single.defer(() -> {
                checkCancelled();
                JSONObject kept = LookMetadataQuery.getCachedJson(builder.lookGuid);
                if (kept != null) {
                    return Single.just(new MakeupItemMetadata(kept));
                }
                return new LookMetadataQuery(Collections.singletonList(builder.lookGuid))
                        .setPriority(builder.priority)
                        .query()
                        .map(looks -> looks.get(0));
            });
        }
    }
}
