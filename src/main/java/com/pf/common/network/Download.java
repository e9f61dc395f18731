package com.pf.common.network;

/**
 * Another name for DownloadInfo: Download.Progress and Download.Result are DownloadInfo's types.
 */
public interface Download extends DownloadInfo {
}
