package com.torletro.youcammakeup.kernelctrl.networkmanager.request;

/**
 * Something to download: the URL it comes from. DownloadPaths.getPath(request) tells where it is
 * stored.
 */
public interface DownloadRequest {
    String getDownloadUrl();
}
