/*
 * Describes a downloadable file by its name, URI, size and MD5 string.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.download;

import java.net.URI;

public interface DownloadInfo {
    String getName();

    URI getUri();

    long getSize();

    String getMd5();
}
