/*
 * Builds a filename filter from an AssetModelCopier, which VenusModelUtils uses when it deletes
 * older model files from its model directory. The directory argument is ignored, so only the file
 * name is tested.
 */
package com.torletro.youcammakeup.core;

import java.io.File;
import java.io.FilenameFilter;

// Matches other versions of the same model, excluding the current file.
final class ModelFileFilter implements FilenameFilter {
    private final VenusModelUtils.AssetModelCopier copier;

    private ModelFileFilter(VenusModelUtils.AssetModelCopier assetModelCopier) {
        this.copier = assetModelCopier;
    }

    public static FilenameFilter create(VenusModelUtils.AssetModelCopier assetModelCopier) {
        return new ModelFileFilter(assetModelCopier);
    }

    @Override
    public boolean accept(File file, String str) {
        // A name passes only if it has the copier's prefix and suffix and differs from its current
        // file name. The current file therefore never matches and survives deletion.
        return str.startsWith(this.copier.prefix) && str.endsWith(this.copier.suffix) && !str.equals(this.copier.fileName);
    }
}
