package com.pf.common.utility;

import android.graphics.Bitmap;

/**
 * Bitmap creation that reports running out of memory as null instead of crashing.
 */
public final class Bitmaps {

    private Bitmaps() {
    }

    /**
     * @return the new bitmap, or null when there is not enough memory
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.e("Bitmaps", "createBitmap " + width + "x" + height + " failed", e);
            return null;
        }
    }
}
