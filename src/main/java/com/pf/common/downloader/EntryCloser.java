package com.pf.common.downloader;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Closes the current entry of a zip stream (not the stream itself).
 */
final class EntryCloser implements Closeable {

    private final ZipInputStream zipInputStream;

    EntryCloser(ZipInputStream zipInputStream) {
        this.zipInputStream = zipInputStream;
    }

    @Override
    public void close() throws IOException {
        zipInputStream.closeEntry();
    }
}
