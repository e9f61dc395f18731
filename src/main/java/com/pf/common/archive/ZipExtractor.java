package com.pf.common.archive;

import android.content.Context;

import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive shipped in the app's assets, e.g. a bundled model: the asset is a zip holding
 * the one model file.
 */
public final class ZipExtractor {

    private ZipExtractor() {
    }

    /**
     * Writes the archive's file entry (the first one that is not a folder) to the target file. On
     * failure no partial file is left, so a later call tries again.
     *
     * @throws IOException when the asset cannot be read or the archive is broken or holds no file
     *                     (ZipException)
     */
    public static void extract(Context context, String assetPath, File targetFile) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(context.getAssets().open(assetPath)))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(targetFile)) {
                    ByteStreams.copy(in, out);
                } catch (IOException | RuntimeException e) {
                    targetFile.delete();
                    throw e;
                }
                return;
            }
        }
        throw new ZipException("No file in " + assetPath);
    }
}
