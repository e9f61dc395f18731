package com.renvivel.mcsdk.internal;

/**
 * The request behind a SKU install or an ID-system download, as the SKU manager and the
 * ID-system helpers pass it on. See {@link DownloadTracker}.
 */
public interface McTaskHandle extends DownloadTracker {
}
