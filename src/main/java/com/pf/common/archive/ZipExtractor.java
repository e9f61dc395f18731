package com.pf.common.archive;

import android.content.Context;

import com.pf.common.downloader.UnzipHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unzips an archive shipped in the app's assets.
 */
public final class ZipExtractor {

    private ZipExtractor() {
    }

    /**
     * Extracts the asset zip into the folder.
     *
     * @throws IOException when the asset cannot be read or the archive is broken (ZipException)
     */
    public static void extract(Context context, String assetPath, File targetDir) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath)) {
            UnzipHelper.unzip(in, targetDir);
        }
    }
}
