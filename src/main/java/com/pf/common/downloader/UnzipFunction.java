package com.pf.common.downloader;

import com.google.common.base.Function;
import com.pf.common.utility.FileUtils;

import java.io.File;

/**
 * Unzips a zip file into the target folder, replacing a folder left there before, and returns the
 * folder.
 */
final class UnzipFunction implements Function<File, File> {

    private final File targetDir;

    UnzipFunction(File targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    public File apply(File zipFile) {
        if (targetDir.exists()) {
            FileUtils.delete(targetDir);
        }
        UnzipHelper.unzip(zipFile, targetDir);
        return targetDir;
    }
}
