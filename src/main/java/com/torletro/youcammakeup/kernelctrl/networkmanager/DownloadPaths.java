package com.torletro.youcammakeup.kernelctrl.networkmanager;

import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.request.DownloadRequest;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Where downloads go, under DownloadFolder:
 * zips in "zip/", looks unzipped into "makeup/<look guid>" (the folder the template import reads
 * back), other items into "item/<id>".
 */
public final class DownloadPaths {

    private DownloadPaths() {
    }

    public static String getBasePath() {
        return DownloadFolder.getPath();
    }

    public static String getZipFolderPath() {
        return getBasePath() + "/zip";
    }

    /**
     * The zip file of a download, named after its id and the URL's file name, e.g.
     * "zip/<id>_content.zip". Null when the id is empty and the URL has no usable name.
     */
    public static File getZipFile(String id, URI uri) {
        String name = uri != null ? new File(uri.getPath() == null ? "" : uri.getPath()).getName() : "";
        if (TextUtils.isEmpty(name)) {
            name = "download.zip";
        }
        String prefix = !TextUtils.isEmpty(id) ? id
                : (uri != null ? Hashing.md5().hashString(uri.toString(), StandardCharsets.UTF_8).toString() : "");
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }
        File folder = new File(getZipFolderPath());
        folder.mkdirs();
        return new File(folder, sanitize(prefix) + "_" + sanitize(name));
    }

    /**
     * The file a request downloads into: its zip under "zip/", named after a hash of its URL.
     */
    public static String getPath(DownloadRequest request) {
        URI uri = URI.create(request.getDownloadUrl());
        String id = Hashing.md5().hashString(request.getDownloadUrl(), StandardCharsets.UTF_8).toString();
        File zip = getZipFile(id, uri);
        return zip.getAbsolutePath();
    }

    /**
     * The folder a downloaded look is unzipped into.
     */
    public static String getFolderPath(MakeupItemMetadata look) {
        return getBasePath() + "/makeup/" + sanitize(Strings.nullToEmpty(look.getGuid()));
    }

    private static String sanitize(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
