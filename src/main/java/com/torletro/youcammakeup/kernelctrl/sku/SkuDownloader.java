package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.request.DownloadRequest;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkExecutors;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkSingletons;
import com.pf.common.network.Downloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Downloads the three archives of a SKU (content, images, DFP). An archive is downloaded to the
 * zip file DownloadPaths names for it; all three are installed into {@code <base>/sku/<skuGuid>}.
 */
public final class SkuDownloader {
    private static final String TAG = "SkuDownloader";

    public enum DownloadType {
        CONTENT_ZIP,
        IMAGE_ZIP,
        DFP_ZIP
    }

    private SkuDownloader() {
    }

    public static SkuDownloadRequest createRequest(SkuMetadata metadata, DownloadType type) {
        return new SkuDownloadRequest(metadata, type);
    }

    /**
     * The folder the archives of the request's SKU are installed into.
     */
    public static String getLocalFolder(SkuDownloadRequest request) {
        return getSkuFolder(request.getSkuGuid());
    }

    public static String getSkuFolder(String skuGuid) {
        return DownloadPaths.getBasePath() + File.separator + "sku" + File.separator + skuGuid;
    }

    /**
     * Where the request's archive is downloaded to.
     */
    public static String getDownloadPath(SkuDownloadRequest request) {
        return DownloadPaths.getPath(request);
    }

    /**
     * True when the file's MD5 is the expected one (hex, any case).
     */
    public static boolean isValidMd5(String expectedMd5, File file) throws IOException {
        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        @SuppressWarnings("deprecation")
        String actual = Files.asByteSource(file).hash(Hashing.md5()).toString();
        return expectedMd5.equalsIgnoreCase(actual);
    }

    /**
     * Downloads the archive of the request to its download path (through the shared network task
     * manager), blocking the calling thread; progress gets 0..1. An earlier file is replaced.
     * Returns the downloaded file.
     */
    static File download(SkuDownloadRequest request, CancelChecker cancelChecker,
                         NetworkTaskManager.TaskPriority priority, ProgressListener progress) throws Exception {
        if (cancelChecker.isCancelled()) {
            throw new CancellationException();
        }
        File target = new File(getDownloadPath(request));
        File folder = target.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("Can't create folder " + folder);
        }
        FileUtils.delete(target);
        URI uri = URI.create(NetworkManager.resolveUrl(request.getDownloadUrl()));
        Log.info(TAG, "download sku=" + request.getSkuGuid() + ", type=" + request.getType() + ", uri=" + uri);
        Downloader downloader = new Downloader.Builder(uri, target)
                .setPriority(priority)
                .setExecutor(NetworkExecutors.get())
                .build();
        if (progress != null) {
            downloader.setProgressListener(progress);
        }
        try {
            return NetworkSingletons.getTaskManager().submit(downloader).get();
        } catch (ExecutionException e) {
            FileUtils.delete(target);
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * One archive of one SKU.
     */
    public static final class SkuDownloadRequest implements DownloadRequest {
        private final SkuMetadata metadata;
        private final DownloadType type;

        SkuDownloadRequest(SkuMetadata metadata, DownloadType type) {
            this.metadata = metadata;
            this.type = type;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

        public String getSkuGuid() {
            return metadata.getGuid();
        }

        public DownloadType getType() {
            return type;
        }

        /**
         * The archive's URL from the metadata; empty when the SKU has no such archive.
         */
        @Override
        public String getDownloadUrl() {
            String url;
            switch (type) {
                case CONTENT_ZIP:
                    url = metadata.getContentZipUrl();
                    break;
                case IMAGE_ZIP:
                    url = metadata.getImageZipUrl();
                    break;
                default:
                    url = metadata.getDfpZipUrl();
                    break;
            }
            return url != null ? url : "";
        }
    }
}
