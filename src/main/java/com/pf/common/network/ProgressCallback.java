/*
 * Callback interface through which a caller receives progress updates as a double value.
 */
package com.pf.common.network;

public interface ProgressCallback {
    void onProgress(double percentage);
}
