/*
 * Used in place of a missing callback, so download progress, apply progress and the final result
 * can all be reported without checking for null.
 */
package com.renvivel.mcsdk;

import android.graphics.Bitmap;

/** A {@link PhotoEditor.DownloadAndApplyCallback} that ignores every result. */
final class NopDownloadAndApplyCallback implements PhotoEditor.DownloadAndApplyCallback {
    @Override
    public void onSuccess(Bitmap bitmap) {
    }

    @Override
    public void downloadProgress(double percentage) {
    }

    @Override
    public void applyProgress(double percentage) {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
