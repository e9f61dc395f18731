/*
 * Used where a caller passed no callback, so result code can call success, progress and failure
 * without checking for null.
 */
package com.renvivel.mcsdk;

import android.graphics.Bitmap;

/** A {@link PhotoEditor.ApplyCallback} that ignores every result. */
final class NopApplyCallback implements PhotoEditor.ApplyCallback {
    @Override
    public void onSuccess(Bitmap bitmap) {
    }

    @Override
    public void progress(double percentage) {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
