/*
 * Callback that receives a download's progress as a double.
 */
package com.pf.common.network;

public interface ProgressListener {
    void onProgress(double progress);
}
