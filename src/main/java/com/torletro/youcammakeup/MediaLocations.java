/*
 * Exposes shared media-store URIs, image file extensions and lowercased external cache directory
 * paths. The static block calls MakeupApp.getCurrent() when the class loads, so MakeupApp.initSdk
 * must have run before this class is first touched.
 */
package com.torletro.youcammakeup;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

public class MediaLocations {
    public static final Uri externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri thumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    public static final String unitString = String.valueOf(1);
    public static String[] cacheDirs;
    public static final String[] imageExtensions = new String[]{".jpg", ".jpeg", ".png"};

    static {
        // When there is no external cache directory, cacheDirs is an empty array rather than null,
        // so callers can loop over it without a null check.
        if (MakeupApp.getCurrent().getExternalCacheDir() == null || MakeupApp.getCurrent().getExternalCacheDir().getPath() == null || Locale.getDefault() == null) {
            cacheDirs = new String[0];
        } else {
            cacheDirs = new String[]{MakeupApp.getCurrent().getExternalCacheDir().getPath().toLowerCase(Locale.getDefault())};
        }
    }
}
