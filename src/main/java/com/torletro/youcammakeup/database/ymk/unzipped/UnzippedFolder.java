package com.torletro.youcammakeup.database.ymk.unzipped;

import java.io.File;

/**
 * Where a downloaded item was unzipped, and the version of that layout.
 */
public final class UnzippedFolder {
    private final File folder;
    private final int version;

    public UnzippedFolder(File folder, int version) {
        this.folder = folder;
        this.version = version;
    }

    public File getFolder() {
        return folder;
    }

    public String getPath() {
        return folder == null ? "" : folder.getAbsolutePath();
    }

    public int getVersion() {
        return version;
    }
}
