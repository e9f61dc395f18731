/*
 * Installs the archives downloaded for one SKU: a content archive, an image archive and a DFP
 * archive, each handled by its own AbstractFileHandler subclass built from the same SkuMetadata.
 * Each handler checks its downloaded zip against an MD5 taken from the metadata, unzips it into
 * the SKU's local folder or a "_temp" sibling of that folder, and can delete the download
 * afterwards. CompositeFileHandler runs the three handlers in a fixed order. Its content handler
 * also parses makeup_template.xml after unzipping and keeps the result for getResult and release,
 * so the content archive must install before either of those is called.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networkmanager.request.DownloadRequest;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.google.common.collect.ImmutableList;
import com.pf.common.downloader.UnzipHelper;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class SkuFileHandlers {

    /**
     * Contract for each per-archive handler: isReady is the check made before install, and in the
     * handlers here getUrl returns the metadata MD5 that isReady compares the download against.
     */
    public interface FileHandler {
        void install(boolean deleteDownload);

        String getUrl();

        boolean isMissing();

        boolean isReady();

        boolean hasUrlPath();

        boolean deleteDownload();

        String getLocalPath();
    }

    /**
     * Only holds the metadata; its install does nothing, so a subclass that does not override it
     * installs nothing.
     */
    public static class BaseFileHandler {
        SkuMetadata metadata;

        BaseFileHandler(SkuMetadata metadata) {
            this.metadata = metadata;
        }

        public void install(boolean deleteDownload) {
        }

    }

    public static class CompositeFileHandler extends BaseFileHandler {

        private final ContentZipHandler contentHandler;
        private final ImageZipHandler imageHandler;
        private final DfpZipHandler dfpHandler;

        /**
         * Installs into the SKU's final local folder, the same as passing false to the other
         * constructor.
         */
        public CompositeFileHandler(SkuMetadata metadata) {
            super(metadata);
            contentHandler = new ContentZipHandler(metadata, false);
            imageHandler = new ImageZipHandler(metadata, false);
            dfpHandler = new DfpZipHandler(metadata, false);
        }

        /**
         * With installInTemp true, all three archives unzip into the "_temp" folder and stay
         * there; with false, they end up in the final folder.
         */
        public CompositeFileHandler(SkuMetadata metadata, boolean installInTemp) {
            super(metadata);
            contentHandler = new ContentZipHandler(metadata, installInTemp);
            imageHandler = new ImageZipHandler(metadata, installInTemp);
            dfpHandler = new DfpZipHandler(metadata, installInTemp);
        }

        /**
         * Runs content, then image, then DFP. A handler whose download is absent or fails the MD5
         * check is skipped, and isReady deletes a bad file. An exception from one install
         * propagates, so the remaining handlers are not installed.
         */
        @Override
        public void install(boolean deleteDownload) {
            for (FileHandler fileHandler : ImmutableList.of(contentHandler, imageHandler, dfpHandler)) {
                if (fileHandler.isReady()) {
                    fileHandler.install(deleteDownload);
                }
            }
        }

        /**
         * Valid only after install has run the content handler; otherwise ensureParsed throws
         * IllegalStateException.
         */
        public TemplateUtils.ProcessResult getResult() {
            return contentHandler.getParseResult();
        }

        /**
         * Frees the parsed template through TemplateUtils.release, under the same precondition as
         * getResult.
         */
        public void release() {
            contentHandler.release();
        }
    }

    static class ContentZipHandler extends AbstractFileHandler {

        /**
         * Null until install parses. It is assigned before the error check, so after a failed
         * parse it holds the result that carries the error.
         */
        private TemplateUtils.ProcessResult parseResult;

        ContentZipHandler(SkuMetadata metadata, boolean installInTemp) {
            super(SkuDownloader.createRequest(metadata, SkuDownloader.DownloadType.CONTENT_ZIP), installInTemp);
        }

        @Override
        public void install(boolean deleteDownload) {
            super.install(deleteDownload);
            // Parses makeup_template.xml from the folder just filled (temp or final, as
            // getLocalPath decides), passing that folder with a trailing separator.
            parseResult = TemplateUtils.parseTemplate(new File(getLocalPath()).getAbsolutePath() + File.separator, "makeup_template.xml", YMKPrimitiveData.SourceType.SKU);
            if (parseResult.getError() != null) {
                Log.d("SkuDownloadFileHandlers", "parse template got exception, sku GUID: " + request.getSkuGuid(), parseResult.getError());
                // Rethrows the parse error unchecked so that install fails; CompositeFileHandler
                // then stops before the image and DFP archives.
                throw SneakyThrow.propagate(parseResult.getError());
            }
        }

        public TemplateUtils.ProcessResult getParseResult() {
            ensureParsed();
            return parseResult;
        }

        public void release() {
            ensureParsed();
            TemplateUtils.release(parseResult);
        }

        private void ensureParsed() {
            if (parseResult == null) {
                throw new IllegalStateException("ProcessResult is null. Maybe ZIP not exist, didn't call #unzipAndParse(), or parsing failed?");
            }
        }

        /**
         * Returns the content zip MD5 from the metadata, which isReady passes to isValidMd5.
         */
        @Override
        public String getUrl() {
            return request.getMetadata().getContentZipMd5();
        }

        /**
         * An installed folder without makeup_template.xml still counts as missing, so both the
         * folder and the template file must exist.
         */
        @Override
        public boolean isMissing() {
            File first = new File(DownloadPaths.getPath(getRequest()));
            File second = new File(first.getAbsolutePath() + File.separator, "makeup_template.xml");
            return !second.exists() || !first.exists();
        }
    }

    static class ImageZipHandler extends AbstractFileHandler {
        ImageZipHandler(SkuMetadata metadata, boolean installInTemp) {
            super(SkuDownloader.createRequest(metadata, SkuDownloader.DownloadType.IMAGE_ZIP), installInTemp);
        }

        @Override
        public String getUrl() {
            return request.getMetadata().getImageZipMd5();
        }
    }

    static class DfpZipHandler extends AbstractFileHandler {
        DfpZipHandler(SkuMetadata metadata, boolean installInTemp) {
            super(SkuDownloader.createRequest(metadata, SkuDownloader.DownloadType.DFP_ZIP), installInTemp);
        }

        @Override
        public String getUrl() {
            return request.getMetadata().getDfpZipMd5();
        }
    }

    abstract static class AbstractFileHandler implements FileHandler {
        /**
         * Every path is derived from this request: getLocalFolder, getDownloadPath and
         * DownloadPaths.getPath.
         */
        final SkuDownloader.SkuDownloadRequest request;
        private final boolean installInTemp;

        AbstractFileHandler(SkuDownloader.SkuDownloadRequest request, boolean installInTemp) {
            this.request = request;
            this.installInTemp = installInTemp;
        }

        /**
         * Example: if getLocalFolder gives F, the archive goes to "F_temp" for a temp install and
         * to F otherwise.
         */
        @Override
        public String getLocalPath() {
            return installInTemp ? getTempPath() : SkuDownloader.getLocalFolder(this.request);
        }

        private String getTempPath() {
            return SkuDownloader.getLocalFolder(request) + "_temp";
        }

        @Override
        public void install(boolean deleteDownload) {
            // For a temp install, localPath and finalTarget are the same "_temp" folder.
            File localPath = new File(getLocalPath());
            File finalTarget = new File(getTempPath());
            File downloadFile = getDownloadFile();
            try {
                // When a temp install finds the temp folder already there, the new archive is
                // unzipped into a separate folder suffixed with the request type and then moved
                // in, so files from earlier archives stay.
                if (installInTemp && finalTarget.exists()) {
                    // The temp folder holds an archive installed before: unzip beside it and merge.
                    File unzipped = new File(getTempPath() + "_" + request.getType());
                    UnzipHelper.unzip(downloadFile, unzipped);
                    FileUtils.move(unzipped, finalTarget);
                } else {
                    // Otherwise the archive unzips directly into the temp folder, which for a
                    // final install is only a staging area.
                    UnzipHelper.unzip(downloadFile, finalTarget);
                }
                // When the final folder does not exist, a rename is tried and a false result
                // becomes an IOException; when it exists, FileUtils.move is used instead.
                if (!installInTemp) {
                    if (!localPath.exists()) {
                        if (!finalTarget.renameTo(localPath)) {
                            throw new IOException("Can't rename src=\"" + finalTarget + "\" to dst=\"" + localPath + "\"");
                        }
                    } else {
                        FileUtils.move(finalTarget, localPath);
                    }
                }
            } catch (Throwable e) {
                // Any failure, checked or not, is rethrown through SneakyThrow.propagate after the
                // finally block runs.
                throw SneakyThrow.propagate(e);
            } finally {
                // A final install removes the staging folder on success or failure; a temp install
                // keeps it, since that folder is its result.
                if (!installInTemp) {
                    FileUtils.delete(finalTarget);
                }
                // The downloaded zip is removed even when unzipping failed, if the caller asked
                // for that.
                if (deleteDownload) {
                    FileUtils.delete(downloadFile);
                }
            }
        }

        /**
         * Returns true only for an existing download whose MD5 matches getUrl(); a mismatch throws
         * into the catch, which deletes the file and returns false, as does any other error.
         */
        @Override
        public boolean isReady() {
            File downloadedFile = getDownloadFile();
            boolean result;
            try {
                // If the file exists, compare md5 with metadata md5
                if (downloadedFile.exists()) {
                    boolean isValid = SkuDownloader.isValidMd5(getUrl(), downloadedFile);
                    Log.trace("SkuDownloadFileHandlers", "[isFileReady] downloadFile=" + downloadedFile + ", isFileExisting=true, isValidMD5=" + isValid);
                    if (!isValid) {
                        throw new RuntimeException("MD5 check failed");
                    }
                    result = true;
                } else {
                    Log.trace("SkuDownloadFileHandlers", "[isFileReady] downloadFile=" + downloadedFile + ", isFileExisting=false");
                    result = false;
                }
            } catch (Throwable tr) {
                result = false;
                FileUtils.delete(downloadedFile);
            }
            return result;
        }

        /**
         * Missing means that the folder given by DownloadPaths.getPath for this request does not
         * exist.
         */
        @Override
        public boolean isMissing() {
            return !new File(DownloadPaths.getPath(getRequest())).exists();
        }

        /**
         * True when the download URL has a non-empty path component, so a URL with only a host
         * gives false; a malformed URL makes URI.create throw IllegalArgumentException.
         */
        @Override
        public boolean hasUrlPath() {
            URI uri = URI.create(getRequest().getDownloadUrl());
            return !TextUtils.isEmpty(uri != null ? uri.getPath() : null);
        }

        /**
         * Returns File.delete's result, which is false if the zip was absent or could not be
         * removed.
         */
        @Override
        public boolean deleteDownload() {
            return getDownloadFile().delete();
        }

        DownloadRequest getRequest() {
            return this.request;
        }

        File getDownloadFile() {
            return new File(SkuDownloader.getDownloadPath(this.request));
        }
    }
}
