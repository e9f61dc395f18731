package com.torletro.youcammakeup.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes the SDK's images: a path starting with "assets://" is read from the app's assets,
 * any other path from the file system.
 */
public final class BitmapUtils {

    private static final String ASSETS_PREFIX = "assets://";

    private BitmapUtils() {
    }

    public static Bitmap getBitmap(Context context, String path) {
        return getBitmap(context, path, null);
    }

    /**
     * @return the decoded bitmap, or null for an empty path, a missing file, a broken image or
     *         too little memory
     */
    public static Bitmap getBitmap(Context context, String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            if (path.startsWith(ASSETS_PREFIX)) {
                in = context.getAssets().open(path.substring(ASSETS_PREFIX.length()));
            } else {
                in = new FileInputStream(path);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception | OutOfMemoryError e) {
            Log.w("BitmapUtils", "Can't decode " + path, e);
            return null;
        } finally {
            IO.closeQuietly(in);
        }
    }
}
