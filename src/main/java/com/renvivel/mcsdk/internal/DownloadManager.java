package com.renvivel.mcsdk.internal;

/**
 * The request behind a template component download, as the component download steps pass it on.
 * See {@link DownloadTracker}.
 */
public interface DownloadManager extends McTaskHandle {
}
