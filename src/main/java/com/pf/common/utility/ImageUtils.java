package com.pf.common.utility;

import android.graphics.Bitmap;

/**
 * Bitmap housekeeping.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Frees the bitmap's pixels; null or already recycled bitmaps are left alone.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
