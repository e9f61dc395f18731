package com.torletro.youcammakeup.kernelctrl.networkmanager;

import java.io.File;
import java.net.URI;

/**
 * The zip file an item download keeps (see DownloadPaths.getZipFile).
 */
public final class ZipFiles {

    private ZipFiles() {
    }

    public static File getZipFile(String id, URI uri) {
        return DownloadPaths.getZipFile(id, uri);
    }
}
